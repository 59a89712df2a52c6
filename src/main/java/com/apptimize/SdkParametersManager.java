package com.apptimize;

/**
 * The SDK parameters for the configured alias; no server sends any, so they are the empty defaults.
 */
class SdkParametersManager {
    SdkParametersManager(SdkServices config, String alias) {
    }

    SessionDefaults getParameters() {
        return SessionDefaults.EMPTY;
    }
}
