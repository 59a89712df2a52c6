package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer for one task on the main looper; scheduling again replaces the pending run.
 */
public class LifecycleTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseTask task;

    LifecycleTimer(BaseTask task) {
        this.task = task;
    }

    public void schedule(long delayMs) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
