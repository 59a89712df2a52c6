/*
 * Replays lifecycle callbacks for one activity on the wrapper. It reports the activity as created
 * with no saved-state bundle, then as resumed, so the wrapper sees the same create-before-resume
 * order as a normal launch.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask {
    final Activity activity;
    final ActivityLifecycleTracker activityTracker;
    final ActivityWrapper wrapper;

    ActivityResumeTask(ActivityLifecycleTracker activityTracker, ActivityWrapper wrapper, Activity activity) {
        this.activityTracker = activityTracker;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        wrapper.onActivityCreated(this.activity, null);
        wrapper.onActivityResumed(this.activity);
    }
}
