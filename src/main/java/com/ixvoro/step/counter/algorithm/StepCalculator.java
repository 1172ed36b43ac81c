/*
 * Step algorithm that hands every call to a single KitKatStepAlgorithm, so callers use one entry
 * point.
 */
package com.ixvoro.step.counter.algorithm;

import android.annotation.SuppressLint;

public final class StepCalculator implements StepAlgorithm {

    /**
     * The field initializer runs inside this constructor, so the lint suppression covers creating
     * the API-19-only algorithm.
     */
    @SuppressLint("NewApi")
    public StepCalculator() {
    }

    private StepAlgorithm algorithm = new KitKatStepAlgorithm();

    @Override
    public final int calculate(int above19Step, float sinceBoot) {
        // Same result as KitKatStepAlgorithm: the since-boot value truncated, with above19Step
        // unused.
        return algorithm.calculate(above19Step, sinceBoot);
    }

}
