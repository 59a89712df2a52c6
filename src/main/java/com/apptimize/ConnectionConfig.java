package com.apptimize;

/**
 * Device model and SDK version of the client; the requests do not send them.
 */
class ConnectionConfig {
    ConnectionConfig(String deviceModel, String sdkVersion) {
    }
}
