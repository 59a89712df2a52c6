package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registry of editable view properties, in the order they were added.
 */
public class ViewPropertyRegistry {
    // The hidden keys of the property descriptions stay empty.
    private static final String VALUE_KEY = "";
    private static final String NAME_KEY = "";

    private final List<ViewProperty<?, ?, ?>> properties = new CopyOnWriteArrayList<ViewProperty<?, ?, ?>>();

    public void add(ViewProperty<?, ?, ?> property) {
        properties.add(property);
    }

    /**
     * @return one object per property of the view: its current value and name
     */
    public JSONArray getProperties(View view) throws JSONException {
        JSONArray result = new JSONArray();
        for (ViewProperty<?, ?, ?> property : properties) {
            if (!property.appliesTo(view)) {
                continue;
            }
            Object value;
            try {
                value = property.getValue(view);
            } catch (ActionException e) {
                value = null;
            }
            JSONObject item = new JSONObject();
            item.put(VALUE_KEY, value == null ? JSONObject.NULL : value);
            item.put(NAME_KEY, property.getName());
            result.put(item);
        }
        return result;
    }

    /**
     * @return the first property of the view with this name, or null
     */
    public ViewProperty getProperty(View view, String name) {
        for (ViewProperty<?, ?, ?> property : properties) {
            if (property.appliesTo(view) && property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }
}
