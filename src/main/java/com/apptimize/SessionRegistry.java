package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, and the context registered at start-up.
 */
public class SessionRegistry {
    private static final SessionRegistry instance = new SessionRegistry();
    private static final String PREFERENCES = SessionRegistry.class.getName();

    private volatile Context context;

    public static SessionRegistry getInstance() {
        return instance;
    }

    /** Nothing reads the config back from here. */
    public static void register(SdkServices config) {
    }

    /** Registers the application context. */
    public void register(Context context) {
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }

    private SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public synchronized void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    /** Runs the edit and commits it; edits do not interleave. */
    public synchronized void execute(Context context, PreferencesEditAction action) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        action.apply(preferences, editor);
        editor.commit();
    }
}
