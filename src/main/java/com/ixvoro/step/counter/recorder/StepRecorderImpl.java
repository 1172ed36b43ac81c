/*
 * Turns each since-boot step count from the sensor into today's TotalStepData, stored through
 * StepDao and mirrored as JSON in a file on external storage. recordSteps builds a record for
 * today from the raw count and the current uptime. It merges that record into today's database row
 * if there is one, or else extrapolates from the latest saved row. If neither gives a result it
 * tries the same two ways on the file copy, and failing all of them it starts a fresh record. The
 * state field makes reboot detection apply only to the first call on an instance. The method does
 * database and file work, so it must run off the main thread.
 */
package com.ixvoro.step.counter.recorder;

import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ixvoro.step.counter.DateFormats;
import com.ixvoro.step.counter.bean.TotalStepData;
import com.ixvoro.step.counter.database.StepDatabase;
import com.ixvoro.step.counter.database.dao.StepDao;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Date;

public final class StepRecorderImpl implements StepRecorder {
    public static final String TAG = StepRecorder.class.getName();

    /**
     * Class and method looked up by reflection to name the step file.
     */
    private static final String MY_MULTI_APP_CONFIG = "com.MyMultiAppsConfig";
    private static final String MTD_CONFIG_APP_SCHEME = "getAppScheme";

    private File stepFile;
    /**
     * -1 until the first recordSteps finishes, then 1; isRebooted only reports a reboot while it
     * is -1.
     */
    private int state = -1;

    private final Gson gson = new Gson();
    private StepDatabase database;

    public StepRecorderImpl(StepDatabase database) {
        this.database = database;
    }

    /**
     * @param latest 本次读取到的步数信息
     * @param today  已保存的步数信息
     * @return 合并后的已保存步数信息
     */
    private TotalStepData merge(@NonNull TotalStepData latest, @NonNull TotalStepData today) {
        // -1 means "leave the saved record as it is"; e.g. latest at or below the saved offset
        // adds nothing after the first reading.
        int sumStep = -1;
        // After a reboot the raw counter restarts, so the whole new reading is added: saved 800
        // plus a reading of 120 gives 920.
        if (isRebooted(latest, today)) {
            sumStep = latest.getSteps() + today.getSteps();
        } else if (latest.getSteps() > today.getStepOffset()) {
            // Adds only the steps since the last save: saved 500 with offset 2000 and a reading of
            // 2300 gives 2300 + 500 - 2000 = 800.
            sumStep = latest.getSteps() + (today.getSteps() - today.getStepOffset());
        }
        if (sumStep >= 0) {
            setStepsCapped(today, sumStep);
            // The reading becomes the new offset so the next call counts only what comes after it.
            today.setStepOffset(latest.getSteps());
            today.setOffsetSaveTime(latest.getOffsetSaveTime());
        }
        return today;
    }

    // 通过反射读取应用标识，确定外部存储中的步数文件
    private void initStepFile() {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            // Any failure here (class missing, no scheme, no storage access) is swallowed and
            // leaves stepFile as it was, possibly null.
            Class<?> aClass = Class.forName(MY_MULTI_APP_CONFIG);
            Method method = aClass.getMethod(MTD_CONFIG_APP_SCHEME);
            method.setAccessible(true);
            Object config = aClass.newInstance();
            if (config != null) {
                Object scheme = method.invoke(config);
                if (scheme instanceof String) {
                    String schemeStr = (String) scheme;
                    // stepFile is set before the file is created, so callers still check exists()
                    // rather than only null.
                    stepFile = new File(sdCard, "steps/" + schemeStr + ".txt");
                    if (!stepFile.exists()) {
                        File parentFile = stepFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        stepFile.createNewFile();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void setStepsCapped(@NonNull TotalStepData data, int step) {
        // Clamps totals to 100000; for example 123456 is stored as 100000.
        if (step > 100000) {
            data.setSteps(100000);
        } else {
            data.setSteps(step);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取文件中保存的历史“步数数据”
     *
     * @return 步数数据
     */
    private TotalStepData readStepFile() {
        // Looks the file up again on every read, so it is found even if it was created after an
        // earlier failed attempt.
        initStepFile();
        if (stepFile != null && stepFile.exists()) {
            if (stepFile.length() > 0) {
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new FileReader(stepFile));
                    Type dataType = new TypeToken<TotalStepData>() {
                    }.getType();
                    Object o = gson.fromJson(reader, dataType);
                    if (o instanceof TotalStepData) {
                        return (TotalStepData) o;
                    }
                } catch (Exception ignored) {
                } finally {
                    closeQuietly(reader);
                }
            }
        }
        // Null covers a missing, empty or unparseable file alike.
        return null;
    }

    /**
     * @param latest 本次读取到的步数信息
     * @param today  已保存的步数信息
     * @return 根据时间差，计算均值的步数信息，无法计算时为null
     */
    private TotalStepData computeStepDelta(@NonNull TotalStepData latest, @NonNull TotalStepData today) {
        int stepAverage = -1;
        if (isRebooted(latest, today)) {
            // Rebooted since the saved record: all steps since boot are counted for the new day.
            stepAverage = latest.getSteps();
        } else if (latest.getSteps() >= today.getStepOffset() && (latest.getOffsetSaveTime() > today.getOffsetSaveTime())) {
            long offsetTime = latest.getOffsetSaveTime() - today.getOffsetSaveTime();
            long aDayTime = 24 * 60 * 60 * 1000L;
            // Only readings from the same boot with a raw count not below the saved offset get
            // here; days counts whole 24-hour spans between the two readings.
            int days = (int) (offsetTime / aDayTime);
            if (days > 0) {
                int distance = latest.getSteps() - today.getStepOffset();
                long aHourTime = 60 * 60 * 1000L;
                // Hours of the leftover part of the gap plus one, so 1 to 24; the smaller it is,
                // the more the per-day share is cut, and 18 or more keeps it whole.
                int currentHours = (int) (offsetTime % aDayTime / aHourTime + 1);
                int offSetDays = days + 1;
                // Example: a gap of 1 day 3 hours with 9000 steps gives 9000 / 2 = 4500, and
                // currentHours 4 cuts it to 1125.
                stepAverage = distance / offSetDays;
                if (currentHours > 0 && currentHours < 6) {
                    stepAverage /= 4;
                } else if (currentHours >= 6 && currentHours < 12) {
                    stepAverage /= 2;
                } else if (currentHours >= 12 && currentHours < 18) {
                    stepAverage *= 2;
                    stepAverage /= 3;
                }
            } else {
                Date nowDate = new Date();
                long nowTime = nowDate.getTime();
                nowDate.setHours(0);
                nowDate.setMinutes(0);
                nowDate.setSeconds(0);
                long zeroTime = nowDate.getTime();
                // Share of the gap that falls since local midnight; for a 10-hour gap at 04:00 the
                // ratio is 0.4, so 1000 steps become 400.
                float timeRatio = (nowTime - zeroTime) * 1.0f / (latest.getOffsetSaveTime() - today.getOffsetSaveTime());
                // A ratio of 1 or more leaves stepAverage at -1, so no estimate is made.
                if (Float.compare(timeRatio, 1.0f) < 0) {
                    stepAverage = (int) ((latest.getSteps() - today.getStepOffset()) * timeRatio);
                }
            }
        }

        TotalStepData result = null;

        if (stepAverage >= 0) {
            // The result is the latest record itself: its raw count becomes the offset and the
            // estimate becomes its steps.
            latest.setStepOffset(latest.getSteps());
            setStepsCapped(latest, stepAverage);
            latest.setOffsetSaveTime(latest.getOffsetSaveTime());
            result = latest;
        }
        return result;
    }

    /**
     * 当前结果是否是重启结果
     *
     * @param latest 本次读取到的步数信息
     * @param today  已保存的步数信息
     * @return true 是，否则不是
     */
    private boolean isRebooted(TotalStepData latest, TotalStepData today) {
        // offsetSaveTime holds an elapsedRealtime value, so a saved time later than the current
        // uptime means the clock restarted; a raw count below the saved offset means the counter
        // restarted, even once the uptime has passed the saved one.
        return state == -1 &&
                (today.getOffsetSaveTime() > SystemClock.elapsedRealtime() ||
                        today.getStepOffset() > latest.getSteps());
    }

    /**
     * 合并步数信息
     * 情形：系统重启后的第一条步数(或第n(大于1)条数据)
     * 记录后记为state = 1，以后再进入则记录将会做差
     *
     * @param sinceBoot 自上次重启后走过的步数
     * @return 目标步数信息
     */
    @Override
    @WorkerThread
    public final TotalStepData recordSteps(int sinceBoot) {

        final Date today = new Date();
        if (today.getTime() > new Date(119, 10, 3).getTime()) {
            // Today's key must use the same pattern as saved rows, or the lookup below never finds
            // them.
            TotalStepData todayData = new TotalStepData(DateFormats.formatWithPattern("yyyy-MM-dd"));

            // Stamps the reading with the uptime, which isRebooted and computeStepDelta compare
            // against saved records.
            todayData.setOffsetSaveTime(SystemClock.elapsedRealtime());
            // Holds the raw since-boot count for now; merge and computeStepDelta read it as the
            // new counter value.
            todayData.setSteps(sinceBoot);

            //从数据库读取今天的步数
            StepDao stepDao = database.stepDao();
            TotalStepData totalStepFromDB = stepDao.queryTodaySteps(todayData.getDate());
            TotalStepData result = null;

            //如果读取到今天的步数，当前移动步数则根据情况与已保存数据合并
            if (totalStepFromDB != null) {
                // merge always returns the database row, updated in place, so the file fallback
                // below is skipped whenever today's row exists.
                result = merge(todayData, totalStepFromDB);
                stepDao.updateStepData(result);
            } else {
                //如果没有读到，则从历史数据中，读取最新的一条记录，
                TotalStepData latestSaved = stepDao.queryLastSavedStepsData();
                if (latestSaved != null) {
                    //计算平均步数，若可计算，则为合适的步数
                    result = computeStepDelta(todayData, latestSaved);
                    if (result != null) {
                        stepDao.insertStepData(result);
                    }
                }
            }
            // Reached only when the database has no row for today and no usable history, so the
            // file copy is tried the same way.
            if (result == null) {
                TotalStepData lastSavedData = readStepFile();
                if (lastSavedData != null) {
                    if (todayData.getDate()
                            .equals(lastSavedData.getDate())) {
                        result = merge(todayData, lastSavedData);
                    } else {
                        result = computeStepDelta(todayData, lastSavedData);
                    }
                    if (result != null) {
                        database.stepDao().insertStepData(result);
                    }
                }
            }
            if (result == null) {
                // Fresh start: the raw count is both the offset and today's total, so all steps
                // since boot are counted for today.
                todayData.setStepOffset(todayData.getSteps());
                setStepsCapped(todayData, todayData.getSteps());
                database.stepDao().insertStepData(todayData);
                result = todayData;
            }

            // From now on this instance treats every reading as coming from the same boot.
            state = 1;


            if (stepFile == null || !stepFile.exists()) {
                initStepFile();
            }
            JsonWriter stepWriter = null;
            try {
                if (stepFile != null && stepFile.exists()) {
                    // FileWriter truncates the file, so it only ever holds the latest record;
                    // write errors are ignored and the result is still returned.
                    stepWriter = new JsonWriter(new FileWriter(stepFile));
                    gson.toJson(result, new TypeToken<TotalStepData>() {
                    }.getType(), stepWriter);
                }
            } catch (Exception ignored) {
            } finally {
                closeQuietly(stepWriter);
            }
            return result;
        }
        // Returns null without touching storage when the time check at the top fails.
        return null;
    }
}
