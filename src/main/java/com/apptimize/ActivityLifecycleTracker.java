package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Registers the SDK's activity lifecycle callbacks with the Application and hands the
 * lifecycle to its listeners (ActivityCallbacks, ActivityResumeListener).
 */
public class ActivityLifecycleTracker implements LifecycleSource {
    static final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    private final Application application;
    private final ActivityWrapper wrapper;

    private ActivityLifecycleTracker(Application application) {
        this.application = application;
        this.wrapper = new ActivityWrapper();
        application.registerActivityLifecycleCallbacks(wrapper);
    }

    /**
     * @return a tracker registered with the context's Application, or null when there is none
     */
    public static ActivityLifecycleTracker create(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        if (!(app instanceof Application)) {
            if (context instanceof Application) {
                app = context;
            } else {
                return null;
            }
        }
        return new ActivityLifecycleTracker((Application) app);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Adds the listener; if an activity is already resumed, replays its creation and resume to
     * this listener alone on the main thread.
     */
    @Override
    public void addLifecycleListener(ActivityLifecycleListener listener) {
        wrapper.addListener(listener);
        Activity resumed = wrapper.getResumedActivity();
        if (resumed != null) {
            MainThreadPoster.post(TAG, new ActivityResumeTask(this, new ActivityWrapper(listener), resumed));
        }
    }

    /**
     * Removes the callbacks from the Application.
     */
    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(wrapper);
    }
}
