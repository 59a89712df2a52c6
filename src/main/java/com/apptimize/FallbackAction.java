package com.apptimize;

/**
 * Run when the fault guard trips during a lifecycle call: the SDK disables itself.
 */
final class FallbackAction {
    private FallbackAction() {
    }

    static void trigger() {
        Apptimize.disable();
    }
}
