package com.apptimize;

/**
 * Marker argument of LogVisitor's package constructor.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
