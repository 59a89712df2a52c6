package com.apptimize;

/**
 * Posts listener callbacks to the main thread.
 */
final class ClockTask {
    private ClockTask() {
    }

    static void post(BaseTask task) {
        MainThreadExecutor.submit(task);
    }
}
