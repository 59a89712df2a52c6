/*
 * Wraps the tracker's flushPending call so that it can be queued and run later as a task.
 */
package com.apptimize;

class FlushPendingRunnable extends BaseTask {
    final ActivityTracker tracker;

    FlushPendingRunnable(ActivityTracker activityTracker) {
        this.tracker = activityTracker;
    }

    @Override
    public void run() {
        this.tracker.flushPending();
    }
}
