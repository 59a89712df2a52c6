package com.apptimize;

import android.app.Activity;

class ActivityPostRunnable extends BaseTask {
    final Activity expectedActivity;
    final ActivityTracker3 tracker;

    ActivityPostRunnable(ActivityTracker3 activityTracker3, Activity activity) {
        this.tracker = activityTracker3;
        this.expectedActivity = activity;
    }

    @Override
    public void run() {
        MainThreadPoster.post(ActivityTracker3.TAG, new ActivityRetryRunnable(this));
    }
}
