/*
 * A bound service that counts steps from the hardware step-counter sensor and answers
 * IStepInterface queries. onCreate starts a background handler thread, opens the database and the
 * recorder, then registers SensorStepListener. The listener's message 810 reaches
 * StepMessageCallback on that thread, where the recorder stores the steps and the returned total
 * refreshes cacheSteps. getSteps reads through that cache and falls back to today's database row;
 * getDuration reads today's duration row. onDestroy stops the background looper and unregisters
 * the sensor.
 */
package com.ixvoro.step.counter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ixvoro.step.counter.bean.AppDurationBean;
import com.ixvoro.step.counter.bean.TotalStepData;
import com.ixvoro.step.counter.database.StepDatabase;
import com.ixvoro.step.counter.recorder.StepRecorder;
import com.ixvoro.step.counter.recorder.StepRecorderImpl;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class StepStatisticsService extends Service {

    public static final String TAG = StepStatisticsService.class.getSimpleName();
    public static final String EXTRAS_ALARM = "StepStatisticsService.EXTRAS_ALARM";

    /**
     * Set only by registerSensorListener: true when the device reports the step-counter feature
     * and has a default step-counter sensor, and otherwise false, including on devices older than
     * API 19.
     */
    private boolean supportFeature;

    private Handler mBackgroundHandler;

    private StepDatabase database;

    private SensorEventListener sensorListener;

    private StepRecorder mStepRecorder;

    /**
     * Unregisters the sensor with logging; tryToDisconnectSensor schedules it on the background
     * handler.
     */
    private Runnable autoDisconnectRunnable = new Runnable() {
        @Override
        public final void run() {
            unregisterSensorListener(true);
        }
    };

    /**
     * Binder calls arrive on binder threads, while sensor updates arrive on the handler thread, so
     * the shared step cache is an AtomicInteger and the cache date is volatile.
     */
    private final IStepInterface.Stub mBinder = new IStepInterface.Stub() {

        @Override
        @WorkerThread
        public final int getSteps() throws RemoteException {
            String today = DateFormats.todayDate();
            // A cache from an earlier day is dropped, so the new day's row is read.
            if (!today.equals(cacheDate)) {
                cacheDate = today;
                cacheSteps.set(0);
            }
            // 缓存的数据为可能会多这里只想处理第一次查询的时候的数据
            if (database != null && cacheSteps.get() == 0) { // 查询今日步数
                TotalStepData data = database.stepDao().queryTodaySteps(today);
                if (data != null) {
                    cacheSteps.set(data.getSteps());
                }
            }
            // While the cache is 0, the database is read on every call; once it is nonzero, no
            // query is made until the date changes. With no row for today the result is 0.
            return cacheSteps.get();
        }

        @Override
        public final boolean isStepCounterSupported() throws RemoteException {
            return supportFeature;
        }

        @Override
        public final long getDuration() throws RemoteException {
            if (database != null) {
                // Returns 0 when there is no database or no duration row for today.
                AppDurationBean bean = database.durationDao().queryTodayDuration(DateFormats.todayDate());
                if (bean != null) {
                    return bean.getDuration();
                }
            }
            return 0;
        }
    };

    /**
     * Written by getSteps on binder threads and by StepMessageCallback on the background thread; 0
     * means nothing is cached yet.
     */
    private final AtomicInteger cacheSteps = new AtomicInteger(0);

    /**
     * The date getSteps last served the cache for.
     */
    private volatile String cacheDate;

    /**
     * Runs on the background looper thread that LooperHandler.create started in onCreate.
     */
    private final class StepMessageCallback implements Handler.Callback {

        @Override
        public final boolean handleMessage(Message msg) {
            // 810：传感器上报的新增步数
            if (msg.what == 810) {
                // The new step count comes from arg1. A null result leaves the cache unchanged and
                // returns false, so the message counts as unhandled.
                TotalStepData data = mStepRecorder.recordSteps(msg.arg1);
                if (data != null) {
                    cacheSteps.set(data.getSteps());
                    createNewAlarm();
                    return true;
                }
            }
            return false;
        }
    }

    @Deprecated
    private StepWatcher mStepWatcher;

    /**
     * Each call creates a new wrapper with its own binding, which the caller must later release
     * through unbind.
     */
    public static StepCounterCallback bindService(Context context) {
        return new StepCounterWrapper(context);
    }

    public static StepCounterCallback bindService(FragmentActivity activity) {
        return new StepCounterWrapper(activity);
    }

    private void createNewAlarm() {
        Date date = new Date();
        long timetick = date.getTime();
        if (date.getHours() < 23 || date.getMinutes() < 59) { // 未到23:59时，将时间设为当天23:55
            date.setHours(23);
            date.setMinutes(55);
            date.setSeconds(0);
            timetick = date.getTime();
        }
    }

    /**
     * The sensorListener null check keeps repeated calls from registering a second listener. The
     * method also needs mBackgroundHandler, so it must run after onCreate has created the handler,
     * and it uses TYPE_STEP_COUNTER only from KITKAT (API 19) on.
     */
    private void registerSensorListener() {
        if (sensorListener == null) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = null;
            if (sensorManager != null) {
                if (mBackgroundHandler != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                            supportFeature = sensor != null;
                        } else {
                            supportFeature = false;
                        }
                        if (supportFeature) {
                            sensorListener = new SensorStepListener(mBackgroundHandler);
                            supportFeature = true;
                        }
                    }

                    if (sensorListener != null) {
                        if (sensor != null) {
                            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                        }
                    }
                }

            }
        }
    }

    private void tryToDisconnectSensor() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacks(autoDisconnectRunnable);
            // Removing the pending runnable first means a repeated call restarts the 5-minute
            // delay (1000 * 60 * 5 = 300000 ms) instead of queuing a second run.
            mBackgroundHandler.postDelayed(autoDisconnectRunnable, 1000 * 60 * 5);
        }
    }

    private void unregisterSensorListener(boolean log) {
        SensorManager systemService = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (systemService != null && sensorListener != null) {
            systemService.unregisterListener(sensorListener);
            if (log) {
                Log.d(TAG, "auto_unregister at " + DateFormats.nowTimestamp());
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The null checks keep a second onCreate on the same instance from creating another
        // thread, database handle or recorder.
        if (mBackgroundHandler == null) {
            mBackgroundHandler = LooperHandler.create(new StepMessageCallback());
        }

        if (database == null) {
            database = StepDatabase.getInstance(this);
        }

        if (mStepRecorder == null) {
            mStepRecorder = new StepRecorderImpl(database);
        }

        registerSensorListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            Looper looper = mBackgroundHandler.getLooper();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages already due finish before the looper stops, whereas
                // quit drops all pending messages.
                looper.quitSafely();
            } else {
                looper.quit();
            }
        }
        unregisterSensorListener(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default start behavior from Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
