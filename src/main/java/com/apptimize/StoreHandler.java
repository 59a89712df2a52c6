package com.apptimize;

/**
 * After the store changed: journals its new checksum.
 */
class StoreHandler extends BaseTask {
    final ExperimentStore store;

    StoreHandler(ExperimentStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.flush();
    }
}
