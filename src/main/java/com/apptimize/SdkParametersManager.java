package com.apptimize;

/**
 * Keeps the current SDK parameters for the configured alias.
 */
class SdkParametersManager {
    final AppConfig2 config;
    final String alias;
    private volatile SessionDefaults parameters = SessionDefaults.h;

    SdkParametersManager(AppConfig2 config, String alias) {
        this.config = config;
        this.alias = alias;
    }

    SessionDefaults getParameters() {
        return parameters;
    }

}
