package com.apptimize;

import java.util.Locale;

/**
 * Where a tracked event comes from; the key names it in uploads and editor messages.
 */
public enum EventSource {
    CUSTOM,
    INTERNAL,
    SYSTEM,
    NAVIGATION,
    SCREEN_VIEW;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Prefix of the metric counter names of events from this source.
     */
    public String getV3Prefix() {
        return getKey() + ':';
    }
}
