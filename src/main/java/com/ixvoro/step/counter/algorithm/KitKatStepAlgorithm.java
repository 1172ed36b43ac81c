/*
 * Always returns the since-boot reading truncated to an int, ignoring above19Step; only usable on
 * API 19 and later.
 */
package com.ixvoro.step.counter.algorithm;

import android.support.annotation.RequiresApi;

@RequiresApi(19)
final class KitKatStepAlgorithm implements StepAlgorithm {
    @Override
    public final int calculate(int above19Step, float sinceBoot) {
        return (int) sinceBoot;
    }
}
