package com.apptimize;

/**
 * Detail of a polling-stall report: the state found and the diagnostics.
 */
class StallReport {
    final String state;
    final String diagnostics;

    StallReport(PollingThread thread, String state, String diagnostics) {
        this.state = state;
        this.diagnostics = diagnostics;
    }

    @Override
    public String toString() {
        return state + " " + diagnostics;
    }
}
