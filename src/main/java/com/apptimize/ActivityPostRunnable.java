/*
 * Defers activity processing by one more hop: when run, it posts an ActivityRetryRunnable through
 * MainThreadPoster, and that task later calls the scheduler's processActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityPostRunnable extends BaseTask {
    final Activity expectedActivity;
    final ActivityTaskScheduler tracker;

    ActivityPostRunnable(ActivityTaskScheduler scheduler, Activity activity) {
        this.tracker = scheduler;
        this.expectedActivity = activity;
    }

    @Override
    public void run() {
        MainThreadPoster.post(ActivityTaskScheduler.TAG, new ActivityRetryRunnable(this));
    }
}
