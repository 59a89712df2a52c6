package com.apptimize;

import android.app.Activity;

/**
 * Calls the listener unless the kill switch of the last setup's controller is on; triggers the fallback if it
 * trips during the call.
 */
class GuardedListener implements ActivityListener {
    private final ActivityListener delegate;

    GuardedListener(ActivityListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityAttached(Activity activity) {
        guarded(() -> delegate.onActivityAttached(activity));
    }

    @Override
    public void onStop() {
        guarded(delegate::onStop);
    }

    private void guarded(Runnable call) {
        SessionConfigCache guard = Apptimize.controller;
        if (guard != null && guard.isEnabled()) {
            return;
        }

        call.run();

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }
}
