package com.apptimize;

/** Static guard; stays 0. */
final class ConfigGuard {
    static int state = 0;

    private ConfigGuard() {
    }
}
