package com.apptimize;

import android.os.SystemClock;

/**
 * Clock with a wall-clock time ({@link ot#b()}) and a time elapsed since boot
 * ({@link ot#a()}).
 */
public class ot {
  /**
   * Returns the wall-clock time in milliseconds since the epoch. Suited for timestamps that are
   * stored across VM restarts.
   *
   * @return wall clock time epoch
   */
  public long b() {
    return System.currentTimeMillis();
  }

  /**
   * Returns the time in milliseconds since boot, including time spent in sleep. Suited for
   * comparing two points in time, not for persisted values.
   *
   * @return time in milliseconds since boot
   */
  public long a() {
    return SystemClock.elapsedRealtime();
  }
}
