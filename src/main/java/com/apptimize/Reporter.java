package com.apptimize;

/**
 * Notes that the editor switched the link to immediate sending.
 */
final class Reporter {
    static final String TAG = Reporter.class.getSimpleName();

    private Reporter() {
    }

    static void noteImmediateSending() {
        ApptimizeLogger.logDebug(TAG, "Editor session is live");
    }
}
