package com.apptimize;

/** Static guard; stays 0. */
final class VariantGuard {
    static int state = 0;

    private VariantGuard() {
    }
}
