package com.apptimize;

import android.os.Looper;

/**
 * Owner of the main-thread watchdog ({@link PollingThread}): starts and stops it, collects the
 * diagnostics of a stall and hands the stall report to its error handler.
 */
class WatchdogManager {
    static final String TAG = WatchdogManager.class.getSimpleName();

    /** The manager whose watchdog runs; its error handler receives stall reports. */
    static volatile WatchdogManager current;

    private final ApptimizeErrorHandler errorHandler;
    private PollingThread thread;

    WatchdogManager(ApptimizeErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    ApptimizeErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /** Starts the watchdog, checking the main thread every interval ms; a watchdog started before stops. */
    synchronized void start(int interval) {
        stop();
        stopRunning();
        current = this;
        thread = new PollingThread(this, interval);
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Stops the watchdog of the manager started last, if any. */
    static void stopRunning() {
        WatchdogManager current = WatchdogManager.current;
        if (current != null) {
            current.stop();
        }
    }

    /**
     * Collects diagnostics: the key is the watchdog's status, the value the main thread's state and
     * stack trace.
     */
    static KeyValuePair<String, String> collectDiagnostics(PollingThread.StatusProvider provider) {
        Thread main = Looper.getMainLooper().getThread();
        StringBuilder trace = new StringBuilder();
        trace.append(main.getState());
        for (StackTraceElement element : main.getStackTrace()) {
            trace.append('\n').append(element);
        }
        return new KeyValuePair<String, String>(provider.getStatus(), trace.toString());
    }
}
