/*
 * Queues the upload of one numbered batch for a URI, calling the disk cache's uploadBatch with
 * both values when the task runs.
 */
package com.apptimize;

import java.net.URI;

class UploadBatchRunnable extends BaseTask {
    final int batchNumber;
    final DiskCache cache;
    final URI uri;

    UploadBatchRunnable(DiskCache diskCache, URI uri, int batchNumber) {
        this.cache = diskCache;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        this.cache.uploadBatch(this.uri, this.batchNumber);
    }
}
