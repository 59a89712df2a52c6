package com.apptimize;

import android.app.Activity;

class GuardedLifecycle implements ActivityHandler {
    private final SessionConfigCache guard;
    private final ActivityHandler delegate;

    public GuardedLifecycle(SessionConfigCache guard, ActivityHandler delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void runGuarded(Activity activity) {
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
        if (guard != null && guard.isEnabled()) {
            return;
        }

        delegate.resumeGuarded(activity);

        if (guard != null && guard.isEnabled()) {
            FallbackAction.trigger();
        }
    }
}
