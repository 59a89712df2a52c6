package com.apptimize;

/**
 * Notes that the editor switched the link to immediate sending.
 */
final class Reporter {
    static final String TAG = Reporter.class.getSimpleName();
    static volatile boolean live = false;

    private Reporter() {
    }

    static void a() {
        live = true;
        ApptimizeLogger.logDebug(TAG, "Editor session is live");
    }
}
