/*
 * When run, queues a SchedulerCallback that wraps this task on the scheduler, so the callback can
 * later reach the stored recorder through this task.
 */
package com.apptimize;

class SchedulerStartRunnable extends BaseTask {
    final EventRecorder recorder;
    final ActivityTaskScheduler scheduler;

    SchedulerStartRunnable(EventRecorder eventRecorder, ActivityTaskScheduler scheduler) {
        this.recorder = eventRecorder;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.runLater(new SchedulerCallback(this));
    }
}
