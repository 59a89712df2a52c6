/*
 * Packages an activity with an event recorder so that running the task later hands that activity
 * to the recorder's captureActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityDispatchRunnable extends BaseTask {
    final Activity activity;
    final EventRecorder recorder;

    ActivityDispatchRunnable(EventRecorder eventRecorder, Activity activity) {
        this.recorder = eventRecorder;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.recorder.captureActivity(this.activity);
    }
}
