/*
 * Room database over the step table and the app-duration table. A lazily built instance is shared
 * by the whole process, and each DAO runs its query on whichever thread calls it. Callers take the
 * DAOs from getInstance and never open their own copy.
 */
package com.ixvoro.step.counter.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.ixvoro.step.counter.bean.AppDurationBean;
import com.ixvoro.step.counter.bean.TotalStepData;
import com.ixvoro.step.counter.database.dao.DurationDao;
import com.ixvoro.step.counter.database.dao.StepDao;

/**
 * Step and app-use records, one instance per process.
 */
@Database(entities = {TotalStepData.class, AppDurationBean.class}, version = 1, exportSchema = false)
public abstract class StepDatabase extends RoomDatabase {

    // volatile, so a thread that reads it outside the lock sees a fully built database and never a
    // half-published one.
    private static volatile StepDatabase instance;

    // Built from the application context, so a passed activity is never held by the process-wide
    // instance.
    public static StepDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StepDatabase.class) {
                // Checked again under the lock, because another thread may have built the instance
                // while this one waited; without this, two databases could be built.
                if (instance == null) {
                    // In-process Binder calls query on the caller's thread, the main one included.
                    instance = Room.databaseBuilder(context.getApplicationContext(), StepDatabase.class, "step_counter.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract StepDao stepDao();

    public abstract DurationDao durationDao();
}
