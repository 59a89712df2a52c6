/*
 * Task wrapper that flushes the given main-thread executor when it runs.
 */
package com.apptimize;

class FlushTask extends BaseTask {
    final MainThreadExecutor mainThreadExecutor;

    FlushTask(MainThreadExecutor mainThreadExecutor) {
        this.mainThreadExecutor = mainThreadExecutor;
    }

    @Override
    public void run() {
        mainThreadExecutor.flush();
    }
}
