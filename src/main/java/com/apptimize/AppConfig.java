package com.apptimize;

/**
 * Static switches of the view layer; all off by default.
 */
class AppConfig {
    static boolean enabled = false;
    static boolean checkThreads = false;
    static boolean forceEnabled = false;
    /** Puts the kill switch's log file on external storage. */
    static boolean externalStorage = false;
}
