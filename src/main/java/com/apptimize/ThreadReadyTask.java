/*
 * Body of the executor's own thread. It records the thread's ID, marks the executor started,
 * releases the starter's latch and then runs the executor loop on this thread.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadReadyTask extends BaseTask {
    final MainThreadExecutor mainThreadExecutor;
    final CountDownLatch latch;

    ThreadReadyTask(MainThreadExecutor mainThreadExecutor, CountDownLatch latch) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The thread ID is taken from the thread running this task, which then becomes the
        // executor's loop thread.
        mainThreadExecutor.threadId = Thread.currentThread().getId();
        mainThreadExecutor.started = true;
        // The latch is counted down before the loop starts, so a waiter is released once threadId
        // and started are set, without waiting for the loop to finish.
        this.latch.countDown();
        mainThreadExecutor.loop();
    }
}
