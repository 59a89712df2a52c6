package com.apptimize;

/** Static guard; stays 0. */
final class BufferGuard {
    static int state = 0;

    private BufferGuard() {
    }
}
