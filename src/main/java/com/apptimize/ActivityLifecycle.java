package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/**
 * The resumed activity of an {@link ActivityTaskScheduler} and the activity tasks waiting for it.
 */
class ActivityLifecycle {
    private final ArrayDeque<ActivityTask> tasks = new ArrayDeque<ActivityTask>();
    private WeakReference<Activity> current = new WeakReference<Activity>(null);

    // The arguments (the owner and a marker) are unused.
    ActivityLifecycle(ActivityTaskScheduler owner, Object marker) {
    }

    synchronized void resume(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    synchronized void pause(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }

    synchronized Activity currentActivity() {
        return current.get();
    }

    synchronized void enqueue(ActivityTask task) {
        tasks.add(task);
    }

    /**
     * @return the next task, only while the given activity is the resumed one; else null
     */
    synchronized ActivityTask poll(Activity activity) {
        if (activity == null || current.get() != activity) {
            return null;
        }
        return tasks.poll();
    }
}
