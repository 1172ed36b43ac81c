/*
 * Creates a Handler on a newly started HandlerThread, so callback messages run off the caller's
 * thread. getLooper waits until that thread's looper is ready.
 */
package com.ixvoro.step.counter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

final class LooperHandler extends Handler {

    private LooperHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    static LooperHandler create(Callback callback) {
        HandlerThread thread = new HandlerThread("step-looper" + SystemClock.elapsedRealtime());
        thread.start();
        return new LooperHandler(thread.getLooper(), callback);
    }
}
