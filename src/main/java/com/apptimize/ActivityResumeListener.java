/*
 * Passes each resumed activity to the ForegroundTracker to track and each paused one to untrack;
 * every other lifecycle callback keeps its empty default.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Feeds resumed and paused activities to a {@link ForegroundTracker}.
 */
class ActivityResumeListener implements ActivityLifecycleListener {
    final ForegroundTracker tracker;

    ActivityResumeListener(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResumed(Activity activity) {
        tracker.trackActivity(activity);
    }

    @Override
    public void onPaused(Activity activity) {
        tracker.untrackActivity(activity);
    }
}
