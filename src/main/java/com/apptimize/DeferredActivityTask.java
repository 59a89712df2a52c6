package com.apptimize;

import android.app.Activity;

/**
 * Runs a plain task once an activity is resumed (see {@link ActivityTaskScheduler#runLater}).
 */
class DeferredActivityTask extends ActivityTask {
    final BaseTask task;

    // The tracker is unused.
    DeferredActivityTask(ActivityTaskScheduler tracker, BaseTask task) {
        this.task = task;
    }

    @Override
    public void execute(Activity activity) {
        MainThreadPoster.run(ActivityTaskScheduler.TAG, task);
    }
}
