package com.ixvoro.step.counter.recorder;

import com.ixvoro.step.counter.bean.TotalStepData;

/**
 * 计数的行为
 */

public interface StepRecorder {

    /**
     * 记录计数
     *
     * @param sinceBoot 自上次重启后走过的步数
     */
    TotalStepData recordSteps(int sinceBoot);
}
