package com.apptimize;

/**
 * When the store starts: journals its initial checksum.
 */
class SettingsHandler extends BaseTask {
    final ExperimentStore store;
    final AppConfig2 settings;

    SettingsHandler(ExperimentStore store, AppConfig2 settings) {
        this.store = store;
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.getState().recordTimestamp(ExperimentStore.LOG_TAG, store.getChecksum());
    }
}
