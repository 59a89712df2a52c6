/*
 * Callback contract that receives an Activity when attached and a stop notification.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {

    void onActivityAttached(Activity activity);

    void onStop();
}
