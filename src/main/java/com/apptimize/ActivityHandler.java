package com.apptimize;

import android.app.Activity;

/**
 * What the lifecycle asks of the view layer: resumed, paused and stopped activities.
 */
public interface ActivityHandler {
    void runGuarded(Activity activity);

    void startGuarded(Activity activity);

    void resumeGuarded(Activity activity);
}
