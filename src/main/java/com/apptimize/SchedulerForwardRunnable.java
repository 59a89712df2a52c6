/*
 * When run, forwards the wrapped task to the scheduler's runLater, adding one more scheduling hop
 * instead of running the task directly.
 */
package com.apptimize;

class SchedulerForwardRunnable extends BaseTask {
    final BaseTask runnable;
    final ActivityTaskScheduler tracker;

    SchedulerForwardRunnable(ActivityTaskScheduler scheduler, BaseTask baseTask) {
        this.tracker = scheduler;
        this.runnable = baseTask;
    }

    @Override
    public void run() {
        this.tracker.runLater(this.runnable);
    }
}
