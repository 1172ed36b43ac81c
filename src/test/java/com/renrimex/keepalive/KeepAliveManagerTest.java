/*
 * Checks the keep-alive setup that starting MainActivity triggers. It expects one scheduled job
 * for LocalJobService with fixed delays, and one account of the app's type with automatic and
 * periodic sync. The main process must report as alive. Running the job must put it back on the
 * schedule.
 */
package com.renrimex.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;

import com.renrimex.blockchain.MainActivity;
import com.renrimex.keepalive.account.AccountSyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveManagerTest {

    /**
     * JUnit makes a new instance for each test, so both fields are fetched fresh each time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    @Test
    public void appStartSchedulesOneJobAndSyncsTheAppsAccount() {
        // Creating, starting and resuming MainActivity is all it takes to set up the job and the
        // account.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(1, job.getId());
        assertEquals(LocalJobService.class.getName(), job.getService().getClassName());
        // The job may run after 1 minute and must run within 2 minutes.
        assertEquals(60 * 1000, job.getMinLatencyMillis());
        assertEquals(2 * 60 * 1000, job.getMaxExecutionDelayMillis());

        Account[] accounts = AccountManager.get(app).getAccountsByType(AccountSyncUtils.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        // 1 means the account is marked syncable for this authority.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AccountSyncUtils.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AccountSyncUtils.AUTHORITY));
        // Exactly one periodic sync is registered for the account.
        assertEquals(1, ContentResolver.getPeriodicSyncs(accounts[0], AccountSyncUtils.AUTHORITY).size());
        assertTrue(KeepAliveManager.isMainProcessAlive());
    }

    @Test
    public void runningTheJobSchedulesItAgain() {
        LocalJobService service = Robolectric.buildService(LocalJobService.class).create().get();

        // onStartJob returns false, so the job counts as done at once. It accepts null parameters
        // without throwing.
        assertFalse(service.onStartJob(null));
        // Job 1 is pending again after it runs, so it recurs without MainActivity starting again.
        assertNotNull(scheduler.getPendingJob(1));
    }
}
