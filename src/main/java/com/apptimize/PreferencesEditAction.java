package com.apptimize;

import android.content.SharedPreferences;

/**
 * An edit of the SDK's preferences, run by {@link SessionRegistry#execute}.
 */
interface PreferencesEditAction {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
