/*
 * Reads, inserts and updates the per-date step totals: one query finds a given date, one finds the
 * newest saved date, and the writes either replace or update a row.
 */
package com.ixvoro.step.counter.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.ixvoro.step.counter.bean.TotalStepData;

@Dao
public interface StepDao {

    /**
     * Null when the date has no row.
     */
    @Query("SELECT * FROM TotalStepData WHERE date = :date")
    TotalStepData queryTodaySteps(String date);

    /**
     * The newest saved row by date, or null when nothing is saved.
     */
    @Query("SELECT * FROM TotalStepData ORDER BY date DESC LIMIT 1")
    TotalStepData queryLastSavedStepsData();

    /**
     * A row that clashes with a saved one on its key overwrites it instead of failing, so saving a
     * date twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStepData(TotalStepData data);

    /**
     * Changes only the saved row whose primary key matches data's; when none matches, nothing is
     * written and no row is added.
     */
    @Update
    void updateStepData(TotalStepData data);
}
