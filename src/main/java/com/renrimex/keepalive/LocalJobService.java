/*
 * Job service whose every start calls KeepAliveManager.initInMainProcess and then finishes at
 * once, so each run schedules the next without holding any work.
 */
package com.renrimex.keepalive;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The job KeepAliveManager schedules: each run arms the next one and finishes at once.
 */
public class LocalJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        KeepAliveManager.initInMainProcess(getApplicationContext());
        // false: no work is left running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped job is not rescheduled from here; onStartJob already armed the next
        // run.
        return false;
    }
}
