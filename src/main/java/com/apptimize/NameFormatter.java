package com.apptimize;

/**
 * Formats a variable identifier for the logs (same as VariableLeaf.displayName).
 */
final class NameFormatter {
    private NameFormatter() {
    }

    static String format(String identifier) {
        return VariableLeaf.displayName(identifier);
    }
}
