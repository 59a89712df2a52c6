package com.apptimize;

import android.os.SystemClock;

/**
 * The SDK's clock: wall-clock time ({@link #currentTimeMillis()}) and time since boot
 * ({@link #elapsedRealtime()}).
 */
public class Clock {
    /**
     * Returns the wall-clock time in milliseconds since the epoch. Suited for timestamps that are
     * stored across VM restarts.
     *
     * @return wall clock time epoch
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the time in milliseconds since boot, including time spent in sleep. Suited for
     * comparing two points in time, not for persisted values.
     *
     * @return time in milliseconds since boot
     */
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
