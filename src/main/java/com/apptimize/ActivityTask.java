package com.apptimize;

import android.app.Activity;

/**
 * A task run on the UI thread with the resumed activity (see {@link ActivityTaskScheduler#dispatch}).
 */
public abstract class ActivityTask {

    public abstract void execute(Activity activity);
}
