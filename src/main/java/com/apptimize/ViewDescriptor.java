package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values a view tracker has saved for its view, by property name.
 */
class ViewDescriptor extends JSONObject {

    ViewDescriptor(ViewTracker tracker, View view) {
        for (Map.Entry<ViewProperty<?, ?, ?>, Object> e : tracker.values.entrySet()) {
            try {
                put(e.getKey().getName(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            } catch (JSONException ex) {
                ApptimizeLogger.logDebugWithThrowable(ViewTracker.TAG, e.getKey().getName(), ex);
            }
        }
    }
}
