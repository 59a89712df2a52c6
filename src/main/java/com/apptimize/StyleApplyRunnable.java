/*
 * Carries a style version and a style list and, when run, queues a ListenerCallback that wraps
 * this task on the tracker's scheduler rather than applying anything itself.
 */
package com.apptimize;

import java.util.List;

class StyleApplyRunnable extends BaseTask {
    final Integer styleVersion;
    final List styles;
    final ActivityTracker tracker;

    StyleApplyRunnable(ActivityTracker activityTracker, Integer styleVersion, List styles) {
        this.tracker = activityTracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        this.tracker.scheduler.runLater(new ListenerCallback(this));
    }
}
