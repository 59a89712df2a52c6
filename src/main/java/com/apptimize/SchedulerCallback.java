package com.apptimize;

import android.app.Activity;

/**
 * Runs on the UI thread with the resumed activity (queued by {@link SchedulerStartRunnable}) and captures it.
 */
class SchedulerCallback extends BaseTask {
    final SchedulerStartRunnable start;

    SchedulerCallback(SchedulerStartRunnable start) {
        this.start = start;
    }

    @Override
    public void run() {
        Activity activity = start.scheduler.getCurrentActivity();
        if (activity != null) {
            start.recorder.captureActivity(activity);
        }
    }
}
