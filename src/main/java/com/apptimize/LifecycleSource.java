package com.apptimize;

/**
 * Something that delivers the app's activity lifecycle to listeners.
 */
public interface LifecycleSource {
    void addLifecycleListener(ActivityLifecycleListener listener);
}
