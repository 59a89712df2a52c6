package com.apptimize;

import android.app.Activity;

/**
 * Receives the lifecycle of the app's activities from {@link ActivityWrapper}.
 */
public interface ActivityLifecycleListener {
    void onCreated(Activity activity);

    void onStarted(Activity activity);

    void onResumed(Activity activity);

    void onPaused(Activity activity);

    void onStopped(Activity activity);

    void onSaveInstanceState(Activity activity);

    void onDestroyed(Activity activity);
}
