package com.apptimize;

/**
 * Whether the SDK is enabled (Apptimize.enable/disable).
 */
final class EnableController {
    private volatile boolean enabled = true;

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
