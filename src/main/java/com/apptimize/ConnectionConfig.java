package com.apptimize;

/**
 * Device model and OS version sent along with the requests.
 */
class ConnectionConfig {
    final String deviceModel;
    final String sdkVersion;

    ConnectionConfig(String deviceModel, String sdkVersion) {
        this.deviceModel = deviceModel;
        this.sdkVersion = sdkVersion;
    }
}
