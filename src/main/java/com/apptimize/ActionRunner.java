package com.apptimize;

/**
 * Sets up the view layer: an {@link ActivityTracker} that hears the app's activities through the
 * lifecycle source (ActivityCallbacks → GuardedLifecycle → ActivityTracker).
 */
public class ActionRunner {
    final ActivityTracker tracker;

    public ActionRunner(ActivityLifecycleTracker source, SdkServices session) {
        this.tracker = new ActivityTracker(source.getApplication().getClassLoader(), session);
        source.addLifecycleListener(new ActivityCallbacks(new GuardedLifecycle(tracker)));
    }

    public ActivityTracker getTracker() {
        return tracker;
    }

    /**
     * Applies the current style list to the bound trees again.
     */
    void reapplyStyles() {
        tracker.applyStyles(true);
    }
}
