package com.apptimize;

import android.app.Activity;
import android.view.View;

public class ActivityTaskScheduler {
    static final String TAG = ActivityTaskScheduler.class.getSimpleName();

    private final ActivityLifecycle lifecycle;
    private final TaskQueue dispatcher;

    // The thread that lifecycle events are currently being dispatched on
    // null if no lifecycle events are currently being dispatched
    Thread dispatchThread;

    // true if and only if lifecycle events are currently being dispatched
    private boolean dispatching;

    // null if not within the dynamic extent of processActivity()
    private Activity currentActivity;

    public ActivityTaskScheduler() {
        lifecycle = new ActivityLifecycle(this, null);
        dispatcher = new TaskQueue(SharedExecutors.background);

        dispatchThread = null;
        dispatching = false;
        currentActivity = null;
    }

    public void onResume(Activity activity) {
        lifecycle.resume(activity);
        notifyUi();
    }

    public void onPause(Activity activity) {
        lifecycle.pause(activity);
    }

    //BACKING UI INTERFACE

    /*
     * Run the given task on the UI thread of the given view
     *
     * IF in the UI thread, just run the task inline
     * ELSE, post to the UI thread
     */
    public void runOnView(View view, BaseTask task) {
        if (AppEnvironment.isOnMainThread()) {
            runInline(task);
            if (!ActivityTracker.flag) {
                return;
            }
        }
        view.post(wrapRunnable(task));
    }

    // Wraps the task so it can be posted to the UI thread
    private BaseTask wrapRunnable(BaseTask task) {
        return new PostToMainRunnable(this, task);
    }

    /*
     * Run the given task in this thread
     */
    synchronized public void runInline(BaseTask task) {
        Thread oldThread = dispatchThread;
        dispatchThread = Thread.currentThread();

        boolean oldDispatching = dispatching;
        dispatching = true;

        try {
            MainThreadPoster.run(TAG, task);
        } finally {
            dispatchThread = oldThread;
            dispatching = oldDispatching;
        }

    }

    /*
     * Enqueue the given task wrapped in a SchedulerForwardRunnable
     */
    public void postOnUi(BaseTask task) {
        enqueue(new SchedulerForwardRunnable(this, task));
    }

    /*
     * Dispatch the given task as an activity task
     */
    public void runLater(BaseTask task) {
        dispatch(new DeferredActivityTask(this, task));
    }

    /*
     * Dispatch the given task on an activity
     *
     * IF currently dispatching lifecycle events on this thread,
     * just run the task in this thread with the current activity
     *
     * ELSE, queue the given activity task and notify the UI thread
     */
    public void dispatch(ActivityTask activityTask) {
        if (dispatching && dispatchThread == Thread.currentThread()) {
            try {
                if (DebugLog.tracer != null) {
                    DebugLog.tracer.begin(activityTask);
                }

                activityTask.execute(lifecycle.currentActivity());

            } finally {
                if (DebugLog.tracer != null) {
                    DebugLog.tracer.end();
                }
            }
            if (!ActivityTracker.flag) {
                return;
            }
        }
        lifecycle.enqueue(activityTask);
        notifyUi();
    }

    private void notifyUi() {
        Activity activity = lifecycle.currentActivity();
        if (activity == null) {
            ApptimizeLogger.logWarning(TAG, strings[3]);
            return;
        }

        activity.runOnUiThread(new ActivityPostRunnable(this, activity));
    }

    /*
     * Run each queued ActivityTask, in order, for the given activity
     */
    synchronized void processActivity(Activity activity) {
        boolean flag = ActivityTracker.flag;

        if (lifecycle.currentActivity() != activity) {
            ApptimizeLogger.logDebug(TAG, strings[0]);
            return;
        }

        Thread oldThread = dispatchThread;
        dispatchThread = Thread.currentThread();

        boolean oldDispatching = dispatching;
        dispatching = true;

        Activity oldActivity = currentActivity;
        currentActivity = activity;
        try {
            ActivityTask first;

            first = lifecycle.poll(activity);

            while (true) {
                if (first == null) {
                    break;
                }

                MainThreadPoster.run(TAG, new ActivityTaskRunnable(this, first, activity));

                // If a task enqueued more tasks, process them, otherwise break
                first = lifecycle.poll(activity);

                if (flag) break;
            }
        } finally {
            dispatchThread = oldThread;
            dispatching = oldDispatching;
            currentActivity = oldActivity;
        }
    }

    //THREADING

    public void enqueue(BaseTask task) {
        dispatcher.add(task);
    }

    public void checkThread() {
        if (!AppConfig.checkThreads) {
            return;
        }

        if (dispatchThread == Thread.currentThread()) {
            return;
        }

        ApptimizeLogger.logErrorForced(TAG, strings[4]);
        throw new IllegalStateException(strings[5]);
    }

    //ACTIVITY MANAGEMENT

    public void verifyActivity(Activity activity) {
        // The given activity must be the current one
        if (lifecycle.currentActivity() != activity) {
            ApptimizeLogger.logErrorForced(TAG, strings[2]);
            throw new IllegalStateException(strings[1]);
        }
    }

    public void assertInCall() {
        checkThread();
        if(!dispatching) {
            ApptimizeLogger.logErrorForced(TAG, strings[7]);
            throw new IllegalStateException(strings[6]);
        }
    }

    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    // The resumed activity, or null.
    Activity getCurrentActivity() {
        return lifecycle.currentActivity();
    }
}
