package com.apptimize;

import android.app.Activity;

/**
 * What the lifecycle asks of the view layer: resumed, paused and stopped activities.
 */
public interface ActivityHandler {
    void activityStopped(Activity activity);

    void activityResumed(Activity activity);

    void activityPaused(Activity activity);
}
