/*
 * Room entity holding one duration value per day, keyed by a date string and serializable as a
 * whole. A new instance is keyed to the current day through DateFormats.todayDate(). Setting the
 * date again moves the row to another key when it is saved.
 */
package com.ixvoro.step.counter.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.ixvoro.step.counter.DateFormats;

import java.io.Serializable;

/**
 * <p/>
 * 应用使用时长
 */

@SuppressWarnings("WeakerAccess")
@Entity
public class AppDurationBean implements Serializable {
    /**
     * Primary key: storing a bean with an existing date replaces or collides with that day's row,
     * depending on the DAO.
     */
    @PrimaryKey
    @NonNull
    private String date;//日期
    private long duration;//时长

    public AppDurationBean() {
        // Defaults the key to today so a freshly built bean already has a non-null key.
        date = DateFormats.todayDate();
    }

    @NonNull
    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDate(@NonNull String date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "AppDurationBean{" +
                "date='" + date + '\'' +
                ", duration=" + duration +
                '}';
    }
}
