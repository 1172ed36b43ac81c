/*
 * Tests the client side of the step service. First, a handle bound from an activity answers once
 * the main looper delivers the connection, and unbinds when the activity or onManualUnbind ends
 * it. Second, a caller in another process gets the same figures through the generated Binder
 * proxy. Both bind to a service created over a database holding today's 1234 steps and 42 ms.
 */
package com.ixvoro.step.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.ixvoro.step.counter.bean.TotalStepData;
import com.ixvoro.step.counter.database.StepDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StepCounterClientTest {

    /**
     * The shared test application; the database and the bindService calls all use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private IBinder serviceBinder;

    /**
     * The service as the host creates it, with today's 1234 steps and 42 ms of use saved.
     */
    @Before
    public void createService() {
        // The process-wide database can keep rows from earlier tests, so it is cleared before
        // today's data is saved.
        StepDatabase database = StepDatabase.getInstance(app);
        database.clearAllTables();
        TotalStepData today = new TotalStepData(DateFormats.todayDate());
        today.setSteps(1234);
        database.stepDao().insertStepData(today);
        // Raw SQL because DurationDao only reads.
        database.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO AppDurationBean (date, duration) VALUES (?, ?)", new Object[]{DateFormats.todayDate(), 42L});
        // Feature and sensor both present, so supportStepCounter answers true once connected.
        StepStatisticsServiceTest.giveStepCounter(app, true, true);
        // onBind's binder is kept so both tests can route calls to the same service.
        serviceBinder = Robolectric.buildService(StepStatisticsService.class).create().get().onBind(new Intent());
    }

    @Test
    public void handleAnswersOnceConnectedAndUnbinds() throws Exception {
        // Makes a bindService call for StepStatisticsService connect to the kept binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StepStatisticsService.class), serviceBinder);
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();

        StepCounterCallback handle = StepStatisticsService.bindService(activity.get());
        // The connection has not been delivered yet, so the handle gives its defaults: 0, 0 and
        // false.
        assertEquals(0, handle.queryTodayStepsData());
        assertEquals(0, handle.queryStepDuration());
        assertFalse(handle.supportStepCounter());
        // Running the main looper delivers onServiceConnected, and the handle then reads the
        // service's values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1234, handle.queryTodayStepsData());
        assertEquals(42, handle.queryStepDuration());
        assertTrue(handle.supportStepCounter());

        // Destroying the activity unbinds its handle, the first of the connections counted as
        // unbound.
        activity.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // A handle bound from the application context stays bound until onManualUnbind, which
        // raises the count to 2.
        StepStatisticsService.bindService(app).onManualUnbind();
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void anotherProcessCallsThroughTheProxy() throws Exception {
        // A plain Binder has no local interface attached, so asInterface cannot find the Stub and
        // builds the marshalling proxy.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Each call is forwarded to the real binder, so it goes through a Parcel as it
                // would between processes.
                return serviceBinder.transact(code, data, reply, flags);
            }
        };
        IStepInterface proxy = IStepInterface.Stub.asInterface(remote);

        // Shows that the calls below really go through the proxy, not a direct call into the Stub.
        assertFalse(proxy instanceof IStepInterface.Stub);
        assertEquals(1234, proxy.getSteps());
        assertEquals(42, proxy.getDuration());
        assertTrue(proxy.isStepCounterSupported());
    }
}
