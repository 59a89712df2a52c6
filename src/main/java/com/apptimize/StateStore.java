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

    private final SharedPreferences preferences;
    private final AppConfig2 config;
    private ExperimentState state;
    private boolean loaded;

    public StateStore(Context context, AppConfig2 config) {
        this(context.getSharedPreferences(StateStore.class.getName(), Context.MODE_PRIVATE), config);
    }

    public StateStore(SharedPreferences preferences, AppConfig2 config) {
        this.preferences = preferences;
        this.config = config;
    }

    /**
     * @return the saved state, or null when there is none or it cannot be read
     */
    public synchronized ExperimentState getState() {
        if (!loaded) {
            loaded = true;
            String stored = preferences.getString(ExperimentState.class.getName(), null);
            if (stored != null) {
                try {
                    state = ExperimentState.fromJson(new JSONArray(stored), config);
                } catch (JSONException e) {
                    ApptimizeLogger.logErrorWithThrowable(ConfigCache.TAG, "", e);
                } catch (ConfigException e) {
                    ApptimizeLogger.logErrorWithThrowable(ConfigCache.TAG, "", e);
                } catch (RuntimeException e) {
                    ApptimizeLogger.logErrorWithThrowable(ConfigCache.TAG, "", e);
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
            editor.remove(ExperimentState.class.getName());
        } else {
            try {
                editor.putString(ExperimentState.class.getName(), newState.toJson().toString());
            } catch (JSONException e) {
                ApptimizeLogger.logErrorWithThrowable(ConfigCache.TAG, "", e);
                return;
            }
        }
        editor.apply();
    }
}
