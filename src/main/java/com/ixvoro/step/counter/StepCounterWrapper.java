/*
 * A client-side handle that binds to StepStatisticsService and forwards step queries over
 * IStepInterface. Binding is asynchronous: until onServiceConnected sets mBinder, the query
 * methods return 0 or false without calling the service. The context is held only through a weak
 * reference. With a FragmentActivity, the wrapper also observes its lifecycle and unbinds on
 * destroy; other callers unbind through onManualUnbind.
 */
package com.ixvoro.step.counter;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class StepCounterWrapper implements LifecycleObserver, StepCounterCallback {
	private WeakReference<? extends Context> mWeakCtxRef;
	private IStepInterface mBinder;

	StepCounterWrapper(Context context) {
		try {
			context.bindService(new Intent(context, StepStatisticsService.class), connection,
					Context.BIND_AUTO_CREATE);
			// The weak reference is set only after bindService returns, so if bindService throws,
			// it stays null and a later unbind does nothing.
			mWeakCtxRef = new WeakReference<>(context);
		} catch (Exception ignore) {
		}
	}

	StepCounterWrapper(FragmentActivity activity) {
		mWeakCtxRef = new WeakReference<>(activity);
		// The observer is registered before binding, so ON_DESTROY unbinds this connection even if
		// the activity is destroyed soon after.
		activity.getLifecycle().addObserver(this);
		try {
			activity.bindService(new Intent(activity, StepStatisticsService.class), connection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception ignore) {
		}
	}

	private void internalUnbindConnection() {
		// Unbinding is skipped once the context has been garbage-collected or was never recorded.
		if (mWeakCtxRef != null && mWeakCtxRef.get() != null) {
			Log.d("StepCounterService", " current steps is unbind ");
			mWeakCtxRef.get().unbindService(connection);
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onHostDestroy() {
		internalUnbindConnection();
	}

	@Override
	public void onManualUnbind() {
		internalUnbindConnection();
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is accepted only when the connected component is StepStatisticsService.
			if (StepStatisticsService.class.getName().equals(name.getClassName())) {
				mBinder = IStepInterface.Stub.asInterface(service);
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Clearing mBinder makes every query fall back to 0 or false until the service
			// connects again.
			mBinder = null;
		}
	};

	@Override
	public long queryStepDuration() throws RemoteException {
		return mBinder == null ? 0 : mBinder.getDuration();
	}

	@Override
	public int queryTodayStepsData() throws RemoteException {
		return mBinder == null ? 0 : mBinder.getSteps();
	}

	@Override
	public boolean supportStepCounter() throws RemoteException {
		return mBinder != null && mBinder.isStepCounterSupported();
	}
}
