/*
 * Publishes the offline flag of its OfflineModeTask to Apptimize.offline and disables or enables
 * the runtime's data store to match. When going online, it asks the current metadata fetcher for
 * an immediate fetch.
 */
package com.apptimize;

/**
 * Applies offline mode: stops or resumes the metadata fetches and the editor link.
 */
final class OfflineWorker extends BaseTask {
    final OfflineModeTask offlineModeTask;

    OfflineWorker(OfflineModeTask offlineModeTask) {
        this.offlineModeTask = offlineModeTask;
    }

    @Override
    public void run() {
        boolean offline = offlineModeTask.offline;
        Apptimize.offline = offline;
        ApptimizeRuntime runtime = Apptimize.runtime;
        if (runtime != null && runtime.getDataStore() != null) {
            runtime.getDataStore().setDisabled(offline);
        }
        MetadataFetcher sink = Apptimize.metadataFetcher;
        // Nothing is cancelled when going offline; attemptFetch returns false while
        // Apptimize.offline is set.
        if (!offline && sink != null) {
            sink.fetchNow();
        }
    }
}
