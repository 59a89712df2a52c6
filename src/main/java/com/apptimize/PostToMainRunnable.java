package com.apptimize;

class PostToMainRunnable extends BaseTask {
    final BaseTask runnable;
    final ActivityTracker3 tracker;

    PostToMainRunnable(ActivityTracker3 activityTracker3, BaseTask baseTask) {
        this.tracker = activityTracker3;
        this.runnable = baseTask;
    }

    @Override
    public void run() {
        MainThreadPoster.post(ActivityTracker3.TAG, new PostCallback(this));
    }
}
