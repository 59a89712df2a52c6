package com.apptimize;

import java.net.URI;

class UploadBatchRunnable extends BaseTask {
    final int batchNumber;
    final DiskCache cache;
    final URI uri;

    UploadBatchRunnable(DiskCache diskCache, URI uri, int i) {
        this.cache = diskCache;
        this.uri = uri;
        this.batchNumber = i;
    }

    @Override
    public void run() {
        this.cache.uploadBatch(this.uri, this.batchNumber);
    }
}
