/*
 * Refreshes the uploader's disk cache, but only when the SDK state reports ready and a cache
 * exists. Otherwise it does nothing.
 */
package com.apptimize;

class EnvironmentCheckTask extends BaseTask {
    final ResultsUploader uploader;
    final SdkServices env;

    EnvironmentCheckTask(ResultsUploader uploader, SdkServices env) {
        this.uploader = uploader;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getState().isReady()) {
            return;
        }

        if (uploader.diskCache != null) {
            uploader.diskCache.update();
        }
    }
}
