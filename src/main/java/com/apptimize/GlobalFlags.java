package com.apptimize;

/** Static flag; stays false. */
final class GlobalFlags {
    static boolean checkFlag = false;

    private GlobalFlags() {
    }
}
