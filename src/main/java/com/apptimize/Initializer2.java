package com.apptimize;

/**
 * Marker argument of LogVisitor's package constructor.
 */
final class Initializer2 {
    private Initializer2() {
    }
}
