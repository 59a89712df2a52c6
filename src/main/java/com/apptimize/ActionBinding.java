package com.apptimize;

import org.json.JSONException;

/**
 * Converts between the stored form of a value (S) and the value a view takes (T).
 */
public interface ActionBinding<S, T> {

    T deserialize(S stored) throws JSONException;

    S serialize(T value);

    Class<S> getInputType();

    Class<? extends T> getOutputType();
}
