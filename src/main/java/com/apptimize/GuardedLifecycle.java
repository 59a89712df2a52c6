package com.apptimize;

import android.app.Activity;

/** Skips the delegate while the kill switch of the last setup's controller is on (a re-setup replaces it). */
class GuardedLifecycle implements ActivityHandler {
    private final ActivityHandler delegate;

    public GuardedLifecycle(ActivityHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void runGuarded(Activity activity) {
        SessionConfigCache guard = Apptimize.controller;
        if (guard != null && guard.isEnabled()) {
            return;
        }

        delegate.runGuarded(activity);

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }

    @Override
    public void startGuarded(Activity activity) {
        SessionConfigCache guard = Apptimize.controller;
        if (guard != null && guard.isEnabled()) {
            return;
        }

        delegate.startGuarded(activity);

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }

    @Override
    public void resumeGuarded(Activity activity) {
        SessionConfigCache guard = Apptimize.controller;
        if (guard != null && guard.isEnabled()) {
            return;
        }

        delegate.resumeGuarded(activity);

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }
}
