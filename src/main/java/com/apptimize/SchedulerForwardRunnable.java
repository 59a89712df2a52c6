package com.apptimize;

class SchedulerForwardRunnable extends BaseTask {
    final BaseTask runnable;
    final ActivityTracker3 tracker;

    SchedulerForwardRunnable(ActivityTracker3 activityTracker3, BaseTask baseTask) {
        this.tracker = activityTracker3;
        this.runnable = baseTask;
    }

    @Override
    public void run() {
        this.tracker.runLater(this.runnable);
    }
}
