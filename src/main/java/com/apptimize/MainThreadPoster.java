package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks now or on the main looper, logging what they throw; builds the SDK's thread pools.
 */
public final class MainThreadPoster {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    /** Runs the task now; a Throwable it throws is logged. */
    public static void run(String tag, BaseTask task) {
        try {
            task.run();
        } catch (Throwable t) {
            ApptimizeLogger.logErrorWithThrowable(tag, task.getClass().getSimpleName(), t);
        }
    }

    /** Posts the task to the main looper; a Throwable it throws is logged. */
    public static void post(final String tag, final BaseTask task) {
        mainHandler.post(() -> run(tag, task));
    }

    /** A pool of daemon threads named after {@code name} (ExecutorHolder passes no factory). */
    public static ThreadPoolExecutor newThreadPool(final String name, ThreadFactory factory,
                                                   RejectedExecutionHandler policy) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory threads = r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        int size = Math.max(2, Runtime.getRuntime().availableProcessors());
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threads, policy);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
