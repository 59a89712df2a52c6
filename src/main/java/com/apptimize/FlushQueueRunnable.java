/*
 * Queues a flush of the disk cache, calling the cache's flush method when the task runs.
 */
package com.apptimize;

class FlushQueueRunnable extends BaseTask {
    final DiskCache cache;

    FlushQueueRunnable(DiskCache diskCache) {
        this.cache = diskCache;
    }

    @Override
    public void run() {
        this.cache.flush();
    }
}
