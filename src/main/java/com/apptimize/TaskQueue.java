/*
 * Runs tasks one after another on an executor: add appends under the lock and submits a drain only
 * when none is running, and drain polls one task at a time and runs it outside the lock through
 * MainThreadPoster.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one at a time, in order, on the given executor.
 */
public class TaskQueue {
    private static final String TAG = TaskQueue.class.getSimpleName();
    private final Executor executor;
    private final ArrayDeque<BaseTask> tasks = new ArrayDeque<>();
    private boolean running = false;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void add(BaseTask task) {
        tasks.add(task);
        if (!running) {
            running = true;
            executor.execute(this::drain);
        }
    }

    public void enqueue(BaseTask task) {
        add(task);
    }

    private void drain() {
        while (true) {
            BaseTask task;
            synchronized (this) {
                task = tasks.poll();
                if (task == null) {
                    // Cleared under the same lock as the empty poll, so a task added right
                    // afterwards starts a new drain instead of waiting forever.
                    running = false;
                    return;
                }
            }
            MainThreadPoster.run(TAG, task);
        }
    }
}
