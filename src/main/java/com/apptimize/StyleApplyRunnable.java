package com.apptimize;

import java.util.List;

class StyleApplyRunnable extends BaseTask {
    final Integer styleVersion;
    final List styles;
    final ActivityTracker tracker;

    StyleApplyRunnable(ActivityTracker activityTracker, Integer num, List list) {
        this.tracker = activityTracker;
        this.styleVersion = num;
        this.styles = list;
    }

    @Override
    public void run() {
        this.tracker.scheduler.runLater(new ListenerCallback(this));
    }
}
