package com.apptimize;

/**
 * When the store starts: in debug mode, logs the version and checksum it starts from.
 */
class SettingsUpdateHandler extends BaseTask {
    final ExperimentStore store;
    final SdkServices settings;

    SettingsUpdateHandler(ExperimentStore store, SdkServices settings) {
        this.store = store;
        this.settings = settings;
    }

    @Override
    public void run() {
        if (settings.getSettings().isDebugMode()) {
            ApptimizeLogger.logDebug(ExperimentStore.LOG_TAG, store.getSnapshot().getVersion() + " " + store.getChecksum());
        }
    }
}
