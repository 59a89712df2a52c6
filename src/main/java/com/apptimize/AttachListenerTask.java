/*
 * Subscribes a ViewTracker to a view's attach and detach events, at most once per view, and
 * reports the current attach state right away.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the tracker hear when its view is attached to or detached from a window (once per view).
 */
class AttachListenerTask extends BaseTask {
    /**
     * Weak keys let views be collected; a later task for the same view, even with another tracker,
     * adds nothing.
     */
    private static final Map<View, Boolean> listening = new WeakHashMap<View, Boolean>();

    final ViewTracker tracker;
    final View view;

    AttachListenerTask(ViewTracker tracker, View view) {
        this.tracker = tracker;
        this.view = view;
    }

    @Override
    public void run() {
        synchronized (listening) {
            if (listening.containsKey(view)) {
                return;
            }
            listening.put(view, Boolean.TRUE);
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                tracker.notifyAttached();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                tracker.notifyDetached();
            }
        });
        // The listener fires only on later changes, so a view that is already attached is reported
        // here.
        if (view.isAttachedToWindow()) {
            tracker.notifyAttached();
        }
    }
}
