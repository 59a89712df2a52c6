package com.apptimize;

/**
 * Runs a task, logging what it throws.
 */
class TaskRunnable implements Runnable {
    private static final String TAG = TaskRunnable.class.getSimpleName();
    final BaseTask task;

    TaskRunnable(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MainThreadPoster.run(TAG, task);
    }
}
