/*
 * Gives read access to today's step count, today's app-use duration and step-counter support from
 * the bound service. Until the binding connects, the calls answer 0, 0 and false. After that they
 * answer from the service.
 */
package com.ixvoro.step.counter;

import android.os.RemoteException;

/**
 * Handle returned by StepStatisticsService.bindService: today's figures from the bound service.
 */
public interface StepCounterCallback {

    int queryTodayStepsData() throws RemoteException;

    /**
     * Milliseconds of app use saved under today's date.
     */
    long queryStepDuration() throws RemoteException;

    boolean supportStepCounter() throws RemoteException;

    /**
     * Unbinds a handle bound from a plain Context; an activity's handle unbinds at ON_DESTROY.
     */
    void onManualUnbind();
}
