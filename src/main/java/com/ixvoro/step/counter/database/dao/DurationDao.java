/*
 * Reads the app-duration row saved for one date string, or null when that date has no row; nothing
 * in this interface writes such rows.
 */
package com.ixvoro.step.counter.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.ixvoro.step.counter.bean.AppDurationBean;

@Dao
public interface DurationDao {

    @Query("SELECT * FROM AppDurationBean WHERE date = :date")
    AppDurationBean queryTodayDuration(String date);
}
