/*
 * A completion listener that, when notified, tells its tracker to apply styles with the flag set
 * to false.
 */
package com.apptimize;

/**
 * The type Callback relay.
 */
class CallbackRelay implements CompletionListener {

    final ActivityTracker tracker;

    private CallbackRelay(final ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onComplete() {
        tracker.applyStyles(false);
    }

}
