package com.apptimize;

/**
 * Guard read by {@link StateTimerTask}; stays 0.
 */
final class TimerGuard {
    static int sentinel = 0;

    private TimerGuard() {
    }
}
