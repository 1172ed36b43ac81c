package com.ixvoro.step.counter;

/**
 * Type of StepStatisticsService's deprecated, unused watcher field.
 */
interface StepWatcher {
}
