package com.apptimize;

/**
 * Posts listener callbacks to the main thread.
 */
final class ListenerPoster {
    private ListenerPoster() {
    }

    static void post(BaseTask task) {
        MainThreadExecutor.submit(task);
    }
}
