package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the ExperimentState in the app's shared preferences, so that the next start enrolls from it
 * before any download.
 */
public class StateStore {

    private static final String KEY = ExperimentState.class.getName();

    /**
     * The state last written or read in this process for each preferences file, with the stored text it matches.
     * Reading the text again is lossy where an AudienceRule's keys (hidden strings) are all empty, so while the
     * stored text is unchanged the parsed state is reused.
     */
    private static final Map<SharedPreferences, Parsed> PARSED = new WeakHashMap<SharedPreferences, Parsed>();

    private static final class Parsed {
        final String stored;
        final ExperimentState state;

        Parsed(String stored, ExperimentState state) {
            this.stored = stored;
            this.state = state;
        }
    }

    private final SharedPreferences preferences;
    private final AppConfig2 config;
    private ExperimentState state;
    private boolean loaded;

    public StateStore(Context context, AppConfig2 config) {
        this.preferences = context.getSharedPreferences(StateStore.class.getName(), Context.MODE_PRIVATE);
        this.config = config;
    }

    /**
     * @return the saved state, or null when there is none or it cannot be read
     */
    public synchronized ExperimentState getState() {
        if (!loaded) {
            loaded = true;
            String stored = preferences.getString(KEY, null);
            if (stored != null) {
                Parsed parsed;
                synchronized (PARSED) {
                    parsed = PARSED.get(preferences);
                }
                if (parsed != null && parsed.stored.equals(stored)) {
                    state = parsed.state;
                } else {
                    state = read(stored);
                    remember(stored, state);
                }
            }
        }
        return state;
    }

    private ExperimentState read(String stored) {
        try {
            return ExperimentState.fromJson(new JSONArray(stored), config);
        } catch (JSONException | ConfigException | RuntimeException e) {
            ApptimizeLogger.logErrorWithThrowable(ConfigCache.TAG, "", e);
        }
        return null;
    }

    private void remember(String stored, ExperimentState parsed) {
        synchronized (PARSED) {
            PARSED.put(preferences, new Parsed(stored, parsed));
        }
    }

    public synchronized void saveState(ExperimentState newState) {
        this.state = newState;
        this.loaded = true;
        SharedPreferences.Editor editor = preferences.edit();
        if (newState == null) {
            editor.remove(KEY);
            synchronized (PARSED) {
                PARSED.remove(preferences);
            }
        } else {
            String stored;
            try {
                stored = newState.toJson().toString();
            } catch (JSONException e) {
                ApptimizeLogger.logErrorWithThrowable(ConfigCache.TAG, "", e);
                return;
            }
            editor.putString(KEY, stored);
            remember(stored, newState);
        }
        editor.apply();
    }
}
