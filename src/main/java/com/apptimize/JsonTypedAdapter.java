/*
 * Deserializes a JSON envelope by choosing one of several registered bindings with an id stored in
 * the envelope, then passing the nested value to that binding. The constructor takes a non-empty
 * map from id to binding and keeps a read-only copy of it. deserialize reads the id, takes the
 * nested object stored under that id and its value, and calls convert, which checks the value
 * against the binding's input type before casting and delegating. wrap builds an envelope with the
 * same nesting for subclasses, and getOutputType reports the output type of one registered
 * binding.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Json typed adapter.
 *
 * @param <T> the type parameter
 */
public abstract class JsonTypedAdapter<T> implements ActionBinding<JSONObject, T> {

    /**
     * Bindings keyed by the id found in the JSON; the map is fixed after construction and never
     * empty.
     */
    private Map<String, ActionBinding<?, ? extends T>> adapters;

    /**
     * Keys and message fragments, filled by the static initializer before the constructor or any
     * method can use them.
     */
    private static final String[] keys;

    // Decodes the string table.
    static {
        // Seven slots are filled in turn: the default case fills slot 0, each stage n then fills
        // slot n+1, and stage 5 fills slot 6 and publishes the table to keys.
        String[] table = new String[7];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextStage = -1;
        decode:
        while (true) {
            int stage = nextStage;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int mask;
                        // The character at each position is XORed with a mask chosen by that
                        // position modulo 5.
                        switch (pos % 5) {
                            case 0:
                                mask = 85;
                                break;
                            case 1:
                                mask = 72;
                                break;
                            case 2:
                                mask = 2;
                                break;
                            case 3:
                                mask = 5;
                                break;
                            default:
                                mask = 101;
                                break;
                        }
                        work[at] = (char) (ch ^ mask);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (stage) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextStage = 1;
                            continue decode;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextStage = 2;
                            continue decode;
                        case 2:
                            target[slot] = decoded;
                            target = table;
                            slot = 4;
                            encoded = "";
                            nextStage = 3;
                            continue decode;
                        case 3:
                            target[slot] = decoded;
                            target = table;
                            slot = 5;
                            encoded = "";
                            nextStage = 4;
                            continue decode;
                        case 4:
                            target[slot] = decoded;
                            target = table;
                            slot = 6;
                            encoded = "";
                            nextStage = 5;
                            continue decode;
                        case 5:
                            target[slot] = decoded;
                            keys = table;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextStage = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    protected JsonTypedAdapter(final Map<String, ActionBinding<?, ? extends T>> adapters) {

        // An empty map is rejected here, and getOutputType relies on this because it reads the
        // first entry without checking.
        if (adapters.size() == 0) {
            throw new IllegalArgumentException(keys[0]);
        }

        //MutableMap -> UnmodifiableMap
        this.adapters = Collections.unmodifiableMap(new HashMap<>(adapters));
    }

    /**
     * Convert t.
     *
     * @param <S> the type parameter
     * @param adapter the adapter
     * @param obj the obj
     * @return the t
     */
    private <S> T convert(final ActionBinding<S, ? extends T> adapter, final Object obj) throws JSONException {

        // The binding declares the class it accepts; a value that is not an instance of it is
        // reported as a JSONException naming both the expected type and the value.
        final Class<?> inputType = adapter.getInputType();

        try {
            // isInstance is false for null, so a null value is also reported through the
            // JSONException.
            if (!inputType.isInstance(obj)) {
                throw new JSONException(keys[2] + inputType + keys[1] + obj);
            }
        }
        catch (IllegalArgumentException e) {
            throw e;
        }

        // The unchecked cast to S matches the input type that was just checked, so inputType.cast
        // does not fail here.
        return adapter.deserialize((S) inputType.cast(obj));
    }

    /**
     * Wrap json object.
     *
     * @param variableName the variable name
     * @param value the value
     * @return the json object
     */
    protected JSONObject wrap(final String variableName, final Object value) throws JSONException {
        // Builds an object holding the variable name under the slot 5 key and, under the variable
        // name itself, a nested object holding the value under the slot 6 key. Example: wrap("v",
        // 3) gives an object whose name entry is "v" and whose entry "v" is an object with 3 as
        // its value entry.
        final JSONObject wrapper = new JSONObject();
        wrapper.put(keys[5], variableName);
        final JSONObject valueJson = new JSONObject();
        valueJson.put(keys[6], value);
        wrapper.put(variableName, valueJson);
        return wrapper;
    }

    @Override
    public T deserialize(final JSONObject json) throws JSONException {

        // getString and getJSONObject throw JSONException when the id or the nested object is
        // missing, so malformed input fails before any binding is looked up.
        final String adapterId = json.getString(keys[4]);
        final JSONObject entry = json.getJSONObject(adapterId);
        final Object value = entry.get(keys[3]);

        final ActionBinding<?, ? extends T> adapter = adapters.get(adapterId);
        // An id with no registered binding is reported with the id itself as the message.
        if (adapter == null) {
            throw new JSONException(adapterId);
        }

        return convert(adapter, value);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends T> getOutputType() {
        // HashMap iteration order is unspecified, so with several bindings this reports the output
        // type of whichever entry comes first; the constructor ensures there is at least one
        // entry.
        return adapters.entrySet().iterator().next().getValue().getOutputType();
    }

}
