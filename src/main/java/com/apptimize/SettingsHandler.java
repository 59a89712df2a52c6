/*
 * A task that, when run, records the store's checksum at that moment under the store's log tag
 * through the services' state.
 */
package com.apptimize;

/**
 * When the store starts: journals its initial checksum.
 */
class SettingsHandler extends BaseTask {
    final ExperimentStore store;
    final SdkServices settings;

    SettingsHandler(ExperimentStore store, SdkServices settings) {
        this.store = store;
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.getState().recordTimestamp(ExperimentStore.LOG_TAG, store.getChecksum());
    }
}
