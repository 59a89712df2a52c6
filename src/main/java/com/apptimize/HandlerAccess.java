package com.apptimize;

/**
 * Marker argument of a handler constructor; pass null.
 */
final class HandlerAccess {
    private HandlerAccess() {
    }
}
