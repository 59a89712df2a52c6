package com.apptimize;

/** Static guard; stays false. */
final class MapGuard {
    static boolean enabled = false;

    private MapGuard() {
    }
}
