/*
 * Keeps one ExperimentState cached in memory and stored as JSON text under a single key of a
 * private SharedPreferences file. getState parses the stored text on its first call only and
 * afterwards returns the cached object; saveState replaces both copies, or removes the key for
 * null. Both hold the instance lock, so a save never interleaves with the first load.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the ExperimentState in the app's shared preferences, so that the next start enrolls from it
 * before any download.
 */
public class StateStore {

    private static final String KEY = ExperimentState.class.getName();

    private final SharedPreferences preferences;
    private final SdkServices config;
    private ExperimentState state;
    private boolean loaded;

    public StateStore(Context context, SdkServices config) {
        this.preferences = context.getSharedPreferences(StateStore.class.getName(), Context.MODE_PRIVATE);
        this.config = config;
    }

    /**
     * @return the saved state, or null when there is none or it cannot be read
     */
    public synchronized ExperimentState getState() {
        if (!loaded) {
            // Marked before parsing, so unreadable text is not parsed again on later calls; state
            // then stays null.
            loaded = true;
            String stored = preferences.getString(KEY, null);
            if (stored != null) {
                try {
                    state = ExperimentState.fromJson(new JSONArray(stored), config);
                } catch (JSONException | ConfigException | RuntimeException e) {
                    ApptimizeLogger.logErrorWithThrowable(EnrollmentEngine.TAG, "", e);
                }
            }
        }
        return state;
    }

    public synchronized void saveState(ExperimentState newState) {
        this.state = newState;
        this.loaded = true;
        SharedPreferences.Editor editor = preferences.edit();
        if (newState == null) {
            editor.remove(KEY);
        } else {
            try {
                editor.putString(KEY, newState.toJson().toString());
            } catch (JSONException e) {
                ApptimizeLogger.logErrorWithThrowable(EnrollmentEngine.TAG, "", e);
                // Skips apply, so preferences keep the previous text while memory already holds
                // newState.
                return;
            }
        }
        // apply writes in the background; the cached state is already current for readers.
        editor.apply();
    }
}
