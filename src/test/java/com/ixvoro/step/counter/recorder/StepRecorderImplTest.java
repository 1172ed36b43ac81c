/*
 * Checks how StepRecorderImpl turns raw, ever-growing step counter readings into today's
 * TotalStepData row in an in-memory Room database. Each test stores the earlier row it needs,
 * builds a fresh recorder, calls recordSteps with one reading, and reads today's row back through
 * the DAO. A row keeps the day's steps, the last reading as stepOffset, and offsetSaveTime. That
 * save time is compared with SystemClock.elapsedRealtime to tell a continued count from a reboot.
 * The last test covers the JSON step file on external storage, which seeds the count when the
 * database has no row.
 */
package com.ixvoro.step.counter.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;
import android.os.Environment;
import android.os.SystemClock;

import com.MyMultiAppsConfig;
import com.google.gson.Gson;
import com.ixvoro.step.counter.DateFormats;
import com.ixvoro.step.counter.bean.TotalStepData;
import com.ixvoro.step.counter.database.StepDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StepRecorderImplTest {

    /**
     * One hour in milliseconds, used to place offsetSaveTime before or after the current uptime.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private StepDatabase database;

    @Before
    public void openDatabase() {
        // Runs before every test, so each starts with an empty database. Main-thread queries are
        // allowed because the DAO is called directly on the test thread.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), StepDatabase.class)
                .allowMainThreadQueries().build();
    }

    /**
     * Builds a row as the recorder would have stored it earlier, to be inserted or updated before
     * a reading.
     */
    private static TotalStepData saved(String date, int steps, int stepOffset, long offsetSaveTime) {
        TotalStepData data = new TotalStepData(date);
        data.setSteps(steps);
        data.setStepOffset(stepOffset);
        data.setOffsetSaveTime(offsetSaveTime);
        return data;
    }

    /**
     * Looks the row up by today's date string on every call, so each assertion sees the latest
     * write rather than a cached object.
     */
    private TotalStepData today() {
        return database.stepDao().queryTodaySteps(DateFormats.todayDate());
    }

    @Test
    public void firstReadingIsTheBaselineCappedAt100000() {
        // With no row stored, a reading of 150000 becomes today's count capped at 100000. The
        // offset keeps the full 150000 so later readings count from it.
        new StepRecorderImpl(database).recordSteps(150000);

        assertEquals(100000, today().getSteps());
        assertEquals(150000, today().getStepOffset());
    }

    @Test
    public void mergesWithTodaysRowAndAddsAllStepsAfterAReboot() {
        long now = SystemClock.elapsedRealtime();
        // Today's row: 3000 steps from an offset of 5000, saved one second before now, so the
        // counter has kept running.
        database.stepDao().insertStepData(saved(DateFormats.todayDate(), 3000, 5000, now - 1000));
        StepRecorderImpl recorder = new StepRecorderImpl(database);
        // 5600 - 5000 = 600 added, giving 3600.
        recorder.recordSteps(5600);
        assertEquals(3600, today().getSteps());
        // A reading below the stored offset adds nothing, and the offset stays at 5600, as the
        // next two assertions show.
        recorder.recordSteps(5400);
        assertEquals(3600, today().getSteps());
        assertEquals(5600, today().getStepOffset());

        // Saved later than the current uptime: the device rebooted and its counter restarted.
        database.stepDao().updateStepData(saved(DateFormats.todayDate(), 3600, 5600, now + HOUR));
        // The whole reading is counted: 3600 + 200 = 3800, and 200 becomes the new offset.
        new StepRecorderImpl(database).recordSteps(200);
        assertEquals(3800, today().getSteps());
        assertEquals(200, today().getStepOffset());

        // Rebooted long enough ago that the uptime passed the saved one: only the count restarted.
        database.stepDao().updateStepData(saved(DateFormats.todayDate(), 3800, 5000, now - HOUR));
        // The reading of 300 is below the stored offset of 5000, so all of it is added: 3800 + 300
        // = 4100.
        new StepRecorderImpl(database).recordSteps(300);
        assertEquals(4100, today().getSteps());
    }

    @Test
    public void estimatesTodayFromAnEarlierDaysRow() {
        long now = SystemClock.elapsedRealtime();
        // A day and 3 hours later: 8000 steps over 2 days, a quarter in the fourth hour.
        database.stepDao().insertStepData(saved("2000-01-01", 500, 2000, now - 27 * HOUR));
        // The stored row belongs to another date, so a new row for today is created. It takes 1000
        // of the 10000 - 2000 = 8000 steps counted since the old offset.
        new StepRecorderImpl(database).recordSteps(10000);
        assertEquals(1000, today().getSteps());
        assertEquals(10000, today().getStepOffset());

        // Less than a day later: the share of the gap that falls after midnight.
        openDatabase();
        database.stepDao().insertStepData(saved("2000-01-01", 500, 2000, now - 24 * HOUR + 1));
        new StepRecorderImpl(database).recordSteps(10000);
        // The share depends on the current time of day, so only its range is checked: at least 0
        // and below the whole 8000 gap.
        assertTrue(today().getSteps() >= 0 && today().getSteps() < 8000);
        assertEquals(10000, today().getStepOffset());
    }

    @Test
    public void stepFileIsTheFallbackAndHoldsTheLastResult() throws Exception {
        // The file sits under steps/ on external storage and is named after the app scheme.
        File stepFile = new File(Environment.getExternalStorageDirectory(),
                "steps/" + new MyMultiAppsConfig().getAppScheme() + ".txt");
        stepFile.getParentFile().mkdirs();
        Gson gson = new Gson();
        // Only the file holds a row (3000 steps, offset 5000, saved now), so the recorder's
        // starting point must come from it.
        Files.write(stepFile.toPath(), gson.toJson(
                saved(DateFormats.todayDate(), 3000, 5000, SystemClock.elapsedRealtime())).getBytes("UTF-8"));

        new StepRecorderImpl(database).recordSteps(5600);

        // 3000 + (5600 - 5000) = 3600.
        assertEquals(3600, today().getSteps());
        // The file is rewritten with the new total, not left as it was seeded.
        assertEquals(3600, gson.fromJson(new String(Files.readAllBytes(stepFile.toPath()), "UTF-8"),
                TotalStepData.class).getSteps());
    }
}
