package com.apptimize;

/**
 * Holds the lock that guards its service's state.
 */
class ServiceHub {
    private final Object lock = new Object();

    static Object getLock(ServiceHub hub) {
        return hub.lock;
    }
}
