package com.apptimize;

class ActivityRetryRunnable extends BaseTask {
    final ActivityPostRunnable owner;

    ActivityRetryRunnable(ActivityPostRunnable activityPostRunnable) {
        this.owner = activityPostRunnable;
    }

    @Override
    public void run() {
        ActivityTracker3.access$300(this.owner.tracker, this.owner.expectedActivity);
    }
}
