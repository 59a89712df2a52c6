/*
 * When run, posts a PostCallback that wraps this task through MainThreadPoster, tagged with the
 * scheduler's TAG; the wrapped task is held here for that callback.
 */
package com.apptimize;

class PostToMainRunnable extends BaseTask {
    final BaseTask runnable;
    final ActivityTaskScheduler tracker;

    PostToMainRunnable(ActivityTaskScheduler scheduler, BaseTask baseTask) {
        this.tracker = scheduler;
        this.runnable = baseTask;
    }

    @Override
    public void run() {
        MainThreadPoster.post(ActivityTaskScheduler.TAG, new PostCallback(this));
    }
}
