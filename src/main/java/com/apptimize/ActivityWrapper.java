/*
 * Implements the Android activity lifecycle callbacks by handing each one to every listener in its
 * list, in the order they were added. It also remembers the last resumed activity so that a
 * listener added later can be caught up. ActivityLifecycleTracker registers one instance with the
 * Application, and builds a second instance around a single listener to send events to that
 * listener alone.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's {@link Application.ActivityLifecycleCallbacks}: fans each callback out to its listeners.
 */
class ActivityWrapper implements Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so listeners can be added from another thread while a callback is looping;
     * each loop sees a snapshot, so a listener added mid-callback misses that callback.
     */
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();
    /**
     * Weak, so the SDK does not keep a resumed activity alive; volatile, so a read on another
     * thread sees the latest write.
     */
    private volatile WeakReference<Activity> resumed = new WeakReference<Activity>(null);

    ActivityWrapper() {
    }

    ActivityWrapper(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * @return the activity resumed and not yet paused, or null
     */
    Activity getResumedActivity() {
        return resumed.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Recorded before the listeners run, so a listener that calls getResumedActivity sees this
        // activity.
        resumed = new WeakReference<Activity>(activity);
        for (ActivityLifecycleListener listener : listeners) {
            listener.onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity is the one recorded, so a late pause of an older
        // activity cannot erase a newer resume.
        if (resumed.get() == activity) {
            resumed = new WeakReference<Activity>(null);
        }
        for (ActivityLifecycleListener listener : listeners) {
            listener.onPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onSaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onDestroyed(activity);
        }
    }
}
