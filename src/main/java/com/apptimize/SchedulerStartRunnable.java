package com.apptimize;

class SchedulerStartRunnable extends BaseTask {
    final EventRecorder recorder;
    final ActivityTracker3 scheduler;

    SchedulerStartRunnable(EventRecorder eventRecorder, ActivityTracker3 activityTracker3) {
        this.recorder = eventRecorder;
        this.scheduler = activityTracker3;
    }

    @Override
    public void run() {
        this.scheduler.runLater(new SchedulerCallback(this));
    }
}
