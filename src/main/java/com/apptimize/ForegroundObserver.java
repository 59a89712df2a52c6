package com.apptimize;

/**
 * Tells listeners when the app comes to the foreground and when it leaves it.
 */
public interface ForegroundObserver {
    void addListener(ActivityListener listener);

    boolean isRunning();
}
