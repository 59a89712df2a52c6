/*
 * Runs one ActivityTask against the activity captured at construction, with the call wrapped in
 * begin and end calls on the optional DebugLog monitor.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunnable extends BaseTask {
    final Activity expectedActivity;
    final ActivityTask taskToRun;
    final ActivityTaskScheduler tracker;

    ActivityTaskRunnable(ActivityTaskScheduler scheduler, ActivityTask activityTask, Activity activity) {
        this.tracker = scheduler;
        this.taskToRun = activityTask;
        this.expectedActivity = activity;
    }

    @Override
    public void run() {
        try {
            if (DebugLog.monitor != null) {
                DebugLog.monitor.begin(this.taskToRun);
            }
            this.taskToRun.execute(this.expectedActivity);
        } finally {
            if (DebugLog.monitor != null) {
                DebugLog.monitor.end();
            }
        }
    }
}
