/*
 * Passes the first value of each sensor event through a StepCalculator. When the result is a
 * positive step count, posts it to the handler as message 810 with the count in arg1, and
 * StepStatisticsService's message callback handles that code.
 */
package com.ixvoro.step.counter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

import com.ixvoro.step.counter.algorithm.StepAlgorithm;
import com.ixvoro.step.counter.algorithm.StepCalculator;

final class SensorStepListener implements SensorEventListener {

    private final StepAlgorithm filter = new StepCalculator();

    private final Handler handler;

    SensorStepListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // An event with no values is ignored.
        if (event.values.length > 0) {
            float valueFromSensor = event.values[0];
            // 计算步数的地方
            int steps = filter.calculate(0, valueFromSensor);
            // 只返回大于0的步数
            if (steps > 0) {
                // Message.obtain(handler) takes a pooled message that is already targeted at this
                // handler, so the callback runs on the handler's thread and not on the sensor
                // thread.
                Message message = Message.obtain(handler);
                message.what = 810;
                message.arg1 = steps;
                handler.sendMessage(message);
            }
        }
    }
}
