/*
 * When run, hands off to the tracker's dispatchBackground; it keeps no other state.
 */
package com.apptimize;

class BackgroundTimerTask extends BaseTask {
    final ForegroundTracker foregroundTracker;

    BackgroundTimerTask(ForegroundTracker foregroundTracker) {
        this.foregroundTracker = foregroundTracker;
    }

    @Override
    public void run() {
        foregroundTracker.dispatchBackground();
    }
}
