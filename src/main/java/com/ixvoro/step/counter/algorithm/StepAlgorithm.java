/*
 * Contract for turning a since-boot sensor reading into a step count.
 */
package com.ixvoro.step.counter.algorithm;

public interface StepAlgorithm {
    /**
     * 计算步数
     *
     * @return 计算用户的真实步数
     */
    int calculate(int above19Step, float sinceBoot);
}
