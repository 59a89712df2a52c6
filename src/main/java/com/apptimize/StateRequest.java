package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * One view being resolved: answers path lookups with the view's property values, writes the view
 * changes that reach it, and keeps the values they replaced in the binding's map, so that they can be
 * put back.
 */
public class StateRequest implements ValueProvider {
    private static final String TAG = StateRequest.class.getSimpleName();

    private final ViewPropertyRegistry lookup;
    private final View view;
    private final Map<ViewProperty<?, ?, ?>, Object> values;

    public StateRequest(ViewPropertyRegistry lookup, View view, Map<ViewProperty<?, ?, ?>, Object> values) {
        this.lookup = lookup;
        this.view = view;
        this.values = values;
    }

    /**
     * @return the current value of the view's property of this name, or null
     */
    @Override
    public Object getValue(String key) {
        ViewProperty property = lookup.getProperty(view, key);
        if (property == null) {
            return null;
        }
        try {
            return property.getValue(view);
        } catch (ActionException | JSONException e) {
            return null;
        }
    }

    /**
     * Writes the changes to the view, saving each replaced value once, and puts back the saved
     * value of every property that no written change targets any more.
     */
    void apply(List<EntryItem> changes) {
        Set<ViewProperty<?, ?, ?>> targeted = new HashSet<ViewProperty<?, ?, ?>>();
        for (EntryItem change : changes) {
            ViewProperty property = lookup.getProperty(view, change.getProperty());
            if (property == null) {
                continue;
            }
            try {
                Object current = property.getValue(view);
                if (!values.containsKey(property)) {
                    values.put(property, current);
                }
                if (!JsonUtils.equalsJson(current, change.getValue())) {
                    property.setValue(view, change.getValue());
                }
                targeted.add(property);
            } catch (ActionException | JSONException e) {
                ApptimizeLogger.logDebugWithThrowable(TAG, property.getName(), e);
            }
        }

        for (Iterator<Map.Entry<ViewProperty<?, ?, ?>, Object>> it = values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ViewProperty<?, ?, ?>, Object> saved = it.next();
            if (targeted.contains(saved.getKey())) {
                continue;
            }
            ViewProperty property = saved.getKey();
            try {
                if (!JsonUtils.equalsJson(property.getValue(view), saved.getValue())) {
                    property.setValue(view, saved.getValue());
                }
            } catch (ActionException | JSONException e) {
                ApptimizeLogger.logDebugWithThrowable(TAG, property.getName(), e);
            }
            it.remove();
        }
    }
}
