/*
 * Callback task that reports a completed metadata fetch as successful. The task it holds is not
 * used when it runs.
 */
package com.apptimize;

class ResultSignalTask extends BaseTask {
    final ResponseHandlerTask responseHandlerTask;

    ResultSignalTask(ResponseHandlerTask responseHandlerTask) {
        this.responseHandlerTask = responseHandlerTask;
    }

    @Override
    public void run() {
        MetadataFetcher.onFetchComplete(true);
    }
}
