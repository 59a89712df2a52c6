package com.apptimize;

/** Static flag; stays false. */
final class ControlFlag {
    static boolean enabled = false;

    private ControlFlag() {
    }
}
