package com.apptimize;

/**
 * Detail of a polling-stall report: the watchdog thread, the state found and the diagnostics.
 */
class StateChange {
    final PollingThread thread;
    final String state;
    final String diagnostics;

    StateChange(PollingThread thread, String state, String diagnostics) {
        this.thread = thread;
        this.state = state;
        this.diagnostics = diagnostics;
    }

    @Override
    public String toString() {
        return state + " " + diagnostics;
    }
}
