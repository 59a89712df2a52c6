/*
 * Wraps another ActivityHandler and forwards stop, resume and pause to it only while the
 * controller's isEnabled check is off. Each method reads Apptimize.controller once, so the checks
 * before and after the delegate call use the same object.
 */
package com.apptimize;

import android.app.Activity;

/** Skips the delegate while the kill switch of the last setup's controller is on (a re-setup replaces it). */
class GuardedLifecycle implements ActivityHandler {
    private final ActivityHandler delegate;

    public GuardedLifecycle(ActivityHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void activityStopped(Activity activity) {
        SessionConfigCache guard = Apptimize.controller;
        if (guard != null && guard.isEnabled()) {
            return;
        }

        delegate.activityStopped(activity);

        // If the switch turned on during the delegate call, FallbackAction.trigger runs as soon as
        // that call returns.
        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }

    @Override
    public void activityResumed(Activity activity) {
        SessionConfigCache guard = Apptimize.controller;
        if (guard != null && guard.isEnabled()) {
            return;
        }

        delegate.activityResumed(activity);

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }

    @Override
    public void activityPaused(Activity activity) {
        SessionConfigCache guard = Apptimize.controller;
        if (guard != null && guard.isEnabled()) {
            return;
        }

        delegate.activityPaused(activity);

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }
}
