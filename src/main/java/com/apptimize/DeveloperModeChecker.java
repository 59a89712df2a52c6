package com.apptimize;

/**
 * Holds whether the SDK runs in developer mode.
 */
class DeveloperModeChecker {
    private final boolean developerMode;

    DeveloperModeChecker(boolean developerMode) {
        this.developerMode = developerMode;
    }

    boolean check() {
        return developerMode;
    }
}
