package com.apptimize;

/**
 * Formats a variable identifier for the logs (same as BuildInfo.displayName).
 */
final class NameFormatter {
    private NameFormatter() {
    }

    static String format(String identifier) {
        return BuildInfo.displayName(identifier);
    }
}
