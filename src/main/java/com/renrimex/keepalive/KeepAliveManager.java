/*
 * Records that initialization ran in this process, schedules a persisted JobScheduler job for
 * LocalJobService, and registers account sync through AccountSyncUtils. Each step sits in its own
 * try block, so a failure in one step, such as a null system service or a rejected JobInfo, is
 * silently ignored and does not stop the steps after it.
 */
package com.renrimex.keepalive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.renrimex.keepalive.account.AccountSyncUtils;

public class KeepAliveManager {
    /**
     * A static, per-process flag; only initInMainProcess sets it, and nothing in this class resets
     * it.
     */
    private static boolean mainProcessAlive;


    /**
     * 初始化保活
     * @param ctx 上下文内容
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void initInMainProcess(Context ctx) {
        // Set before any scheduling, so it reads true even if every step below fails.
        mainProcessAlive = true;

        try {
            //设置5分钟后运行JobService，最晚10分钟内执行
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // The delay window runs from 1000 * 60 * 5 = 300000 ms to 600000 ms, and the job
                // may run with any network state. setPersisted needs the boot-completed
                // permission, and without it build or schedule throws, which the catch swallows.
                JobInfo.Builder builder = new JobInfo.Builder(1,
                        new ComponentName(ctx.getPackageName(), LocalJobService.class.getName()))
                        .setMinimumLatency(1000 * 60 * 5) //任务最少得延迟时间
                        .setOverrideDeadline(1000 * 60 * 10)//最晚得执行时间(最多多久后执行)
                        .setPersisted(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE); // 设置执行的网络条件

                // schedule returns JobScheduler.RESULT_SUCCESS or RESULT_FAILURE, and the code
                // only logs it.
                int code = jobScheduler.schedule(builder.build());
                Log.d("keepalive", "jobScheduler.schedule return " + code);
            }
        } catch (Exception e) {
        }


        try {
            //设置2分钟后运行JobService，最晚3分钟内执行
            JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // This block uses job id 1, as the block above does, and JobScheduler keeps one
            // pending job per id, so this call replaces the job scheduled before it with a 120000
            // to 180000 ms window.
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(ctx.getPackageName(), LocalJobService.class.getName()))
                    .setMinimumLatency(1000 * 60 * 2) //任务最少得延迟时间
                    .setOverrideDeadline(1000 * 60 * 3)//最晚得执行时间(最多多久后执行)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE); // 设置执行的网络条件

            int code = jobScheduler.schedule(builder.build());
            Log.d("keepalive", "jobScheduler.schedule return " + code);
        } catch (Exception e) {
        }

        try {
            //设置1分钟后运行JobService，最晚2分钟内执行
            JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Again job id 1, so after all three blocks the pending job is this one, with a window
            // of 60000 to 120000 ms.
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(ctx.getPackageName(), LocalJobService.class.getName()))
                    .setMinimumLatency(1000 * 60) //任务最少得延迟时间
                    .setOverrideDeadline(1000 * 60 * 2)//最晚得执行时间(最多多久后执行)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE); // 设置执行的网络条件

            int code = jobScheduler.schedule(builder.build());
            Log.d("keepalive", "jobScheduler.schedule return " + code);
        } catch (Exception e) {
        }

        try {
            // A failure while adding account sync is ignored, and the method still returns
            // normally.
            AccountSyncUtils.addAutoAccountSync(ctx);
        } catch (Exception e) {
        }

    }


    /**
     * 是否已在主进程中初始化
     *
     * @return 调用过 initInMainProcess 后为 true
     */
    public static boolean isMainProcessAlive() {
        // Returns false in any process that has not called initInMainProcess.
        return mainProcessAlive;
    }
}
