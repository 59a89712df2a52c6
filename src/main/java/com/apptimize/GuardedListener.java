package com.apptimize;

import android.app.Activity;

/**
 * Calls the listener unless the fault guard is tripped; triggers the fallback if it trips during the call.
 */
class GuardedListener implements ActivityListener {
    private final SessionConfigCache guard;
    private final ActivityListener delegate;

    GuardedListener(SessionConfigCache guard, ActivityListener delegate) {
        this.guard = guard;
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
        if (guard != null && guard.isEnabled()) {
            return;
        }

        call.run();

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }
}
