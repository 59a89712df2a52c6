package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the SDK's tasks on the main looper thread. {@link #execute} returns after the task ran;
 * {@link #submit} and {@link #schedule} queue the task and return at once.
 */
public class MainThreadExecutor {
    private static final String TAG = MainThreadExecutor.class.getSimpleName();
    private static final MainThreadExecutor instance = new MainThreadExecutor();

    volatile long threadId;
    volatile boolean started;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConcurrentLinkedQueue<BaseTask> pending = new ConcurrentLinkedQueue<>();

    /**
     * Runs the task on the main thread and returns when it has run: inline when called there,
     * otherwise posted to the main looper while the caller waits.
     */
    public static void execute(BaseTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        instance.handler.post(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        Throwable t = failure.get();
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
    }

    /** Queues the task for the main thread. */
    public static void submit(BaseTask task) {
        instance.pending.add(task);
        instance.handler.post(new FlushTask(instance));
    }

    /** Queues the task for the main thread, behind the tasks already there. */
    public static void schedule(BaseTask task) {
        submit(task);
    }

    /** Runs the queued tasks in order, on the main thread. */
    void loop() {
        BaseTask task;
        while ((task = pending.poll()) != null) {
            MainThreadPoster.run(TAG, task);
        }
    }

    void flush() {
        loop();
    }
}
