package com.apptimize;

import android.app.Activity;

/**
 * Runs a plain task once an activity is resumed (see {@link ActivityTracker3#runLater}).
 */
class DeferredActivityTask extends ActivityTask {
    final ActivityTracker3 tracker;
    final BaseTask task;

    DeferredActivityTask(ActivityTracker3 tracker, BaseTask task) {
        this.tracker = tracker;
        this.task = task;
    }

    @Override
    public void execute(Activity activity) {
        MainThreadPoster.run(ActivityTracker3.TAG, task);
    }
}
