/*
 * Tests the service's step and duration answers through IStepInterface, each time binding the way
 * the host does. Sensor events are sent through Robolectric's SensorManager shadow. The step tests
 * poll from a new thread until the count settles, then check the database row and the step file.
 * One test moves the default time zone across midnight to show the day's cache is dropped. The
 * database is cleared before each test.
 */
package com.ixvoro.step.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.MyMultiAppsConfig;
import com.ixvoro.step.counter.database.StepDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class StepStatisticsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same SensorManager the service registers its listener with, so events sent here reach
     * it.
     */
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void clearDatabase() {
        // The process-wide database keeps rows between tests, so each starts empty.
        StepDatabase.getInstance(app).clearAllTables();
    }

    /**
     * Creates and binds the service as the host does.
     */
    private static IStepInterface bindService() {
        // create runs onCreate, where the service chooses whether to register for the sensor.
        StepStatisticsService service = Robolectric.buildService(StepStatisticsService.class).create().get();
        return IStepInterface.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * The step counter feature and its sensor, as a device that has them reports.
     */
    static Sensor giveStepCounter(Application app, boolean feature, boolean sensor) {
        // feature and sensor can be set apart, so the test can check that both are needed.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, feature);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        if (sensor) {
            // When sensor is false, the feature can be declared while no sensor exists to register
            // on.
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
        }
        return stepCounter;
    }

    @Test
    public void countsSensorReadingsIntoTodaysSteps() throws Exception {
        Sensor sensor = giveStepCounter(app, true, true);
        IStepInterface steps = bindService();
        assertTrue(steps.isStepCounterSupported());
        // No reading has arrived yet, so today's count starts at 0.
        assertEquals(0, steps.getSteps());

        // The first reading, 5000, becomes today's count of 5000.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{5000}).build());
        // Readings are handled off the calling thread, so the count is polled rather than read
        // once.
        awaitSteps(steps, 5000);
        // A later reading of 5600 makes today's count 5600.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{5600}).build());
        awaitSteps(steps, 5600);

        // The count is also saved as today's database row.
        assertEquals(5600, StepDatabase.getInstance(app).stepDao().queryTodaySteps(DateFormats.todayDate()).getSteps());
        // The step file sits under external storage, named by the scheme MyMultiAppsConfig
        // returns.
        File stepFile = new File(Environment.getExternalStorageDirectory(),
                "steps/" + new MyMultiAppsConfig().getAppScheme() + ".txt");
        // The file's JSON carries the same count, 5600.
        assertTrue(new String(Files.readAllBytes(stepFile.toPath()), "UTF-8").contains("\"steps\":5600"));
    }

    @Test
    public void stepCounterIsUnsupportedWithoutFeatureOrSensor() throws Exception {
        // Feature without sensor: unsupported, and no listener is registered.
        giveStepCounter(app, true, false);
        assertFalse(bindService().isStepCounterSupported());
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

        // Sensor without feature: also unsupported, and still no listener.
        giveStepCounter(app, false, true);
        assertFalse(bindService().isStepCounterSupported());
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void durationIsTodaysRowElseZero() throws Exception {
        IStepInterface steps = bindService();
        // With no row for today the duration is 0.
        assertEquals(0, steps.getDuration());

        // Raw SQL because DurationDao only reads.
        StepDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO AppDurationBean (date, duration) VALUES (?, ?)",
                new Object[]{DateFormats.todayDate(), 4200L});
        // The row inserted after binding is found, so the duration is read from the database at
        // each call.
        assertEquals(4200, steps.getDuration());
    }

    @Test
    public void stepsCachedOnOneDayAreNotTodaysOnTheNext() throws Exception {
        // Saved so the finally block can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // The dates at UTC-12 and UTC+14 differ at any moment: moving between them passes midnight.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            Sensor sensor = giveStepCounter(app, true, true);
            IStepInterface steps = bindService();
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(sensor, new float[]{5000}).build());
            // 5000 steps are now held under the UTC-12 date.
            awaitSteps(steps, 5000);

            // UTC+14 is always one date later, so the cached 5000 are not today's and the answer
            // is 0.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            assertEquals(0, stepsOnNewThread(steps));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void awaitSteps(IStepInterface steps, int expected) throws Exception {
        // Up to 10 s, checked every 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (stepsOnNewThread(steps) != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Asked once more after the loop, so a timeout fails with the last value seen.
        assertEquals(expected, stepsOnNewThread(steps));
    }

    /**
     * Asks on a new thread, as a binder thread does, so that its date follows the default time zone.
     */
    private static int stepsOnNewThread(IStepInterface steps) throws Exception {
        // The binder call runs on the new thread; get waits for it and rethrows any exception it
        // raised.
        FutureTask<Integer> task = new FutureTask<>(steps::getSteps);
        new Thread(task).start();
        return task.get();
    }
}
