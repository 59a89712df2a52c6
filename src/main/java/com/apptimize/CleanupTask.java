package com.apptimize;

class CleanupTask extends BaseTask {
    final ForegroundTracker foregroundTracker;

    CleanupTask(ForegroundTracker foregroundTracker) {
        this.foregroundTracker = foregroundTracker;
    }

    @Override
    public void run() {
        foregroundTracker.dispatchBackground();
    }
}
