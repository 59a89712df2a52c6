package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorHolder {
  public static final String simpleName = ExecutorHolder.class.getSimpleName();
  public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  public static final ThreadPoolExecutor pool = MainThreadPoster.newThreadPool(simpleName,
          null, new PoolPolicy());

  /** Runs a task the pool rejects on the caller's thread, unless the pool is shut down. */
  static final class PoolPolicy extends ThreadPoolExecutor.CallerRunsPolicy {
  }
}
