package com.apptimize;

import android.app.Activity;

/**
 * Receives the lifecycle of the app's activities from {@link ActivityWrapper}; a callback not
 * overridden does nothing.
 */
public interface ActivityLifecycleListener {
    default void onCreated(Activity activity) {
    }

    default void onStarted(Activity activity) {
    }

    default void onResumed(Activity activity) {
    }

    default void onPaused(Activity activity) {
    }

    default void onStopped(Activity activity) {
    }

    default void onSaveInstanceState(Activity activity) {
    }

    default void onDestroyed(Activity activity) {
    }
}
