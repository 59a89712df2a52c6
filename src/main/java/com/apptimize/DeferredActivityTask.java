package com.apptimize;

import android.app.Activity;

/**
 * Runs a plain task once an activity is resumed (see {@link ActivityTracker3#runLater}).
 */
class DeferredActivityTask extends ActivityTask {
    final BaseTask task;

    // The tracker is unused.
    DeferredActivityTask(ActivityTracker3 tracker, BaseTask task) {
        this.task = task;
    }

    @Override
    public void execute(Activity activity) {
        MainThreadPoster.run(ActivityTracker3.TAG, task);
    }
}
