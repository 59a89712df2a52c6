/*
 * Converts between org.json values and plain Java collections in both directions, recursively.
 * toPlain, toList and toMap turn JSONArray into List, JSONObject into Map and JSONObject.NULL into
 * null, and widen Integer to Long. wrap, toJson and toJsonArray turn Collections and Maps back
 * into JSON containers. toStringMap and toTypedMap are shallow by contrast: they keep JSON values
 * as they are and only filter by type. equalsJson normalizes both sides through toPlain before a
 * deep comparison. Most loops read NamedValueLoader.instanceCount and stop after the first element
 * when it is nonzero.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * This is the NullPointerException message that toJson uses for a null map key.
     */
    private static final String nullKeyMessage;

    static {
        // the string is stored XOR-masked with a five-value key
        char[] chars = "".toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        nullKeyMessage = new String(chars).intern();
    }

    /**
     * Recursion point for the Java-to-JSON direction. Any value that is not a Collection or Map is
     * returned unchanged for JSONObject or JSONArray to store.
     */
    private static Object wrap(Object value) throws JSONException {
        if (value instanceof Collection) {
            return toJsonArray((Collection<Object>)value);
        }
        if (value instanceof Map) {
            return toJson((Map<?, ?>)value);
        }
        return value;
    }

    /**
     * Recursion point for the JSON-to-Java direction. An Integer 5 becomes Long 5, so values
     * parsed as int and as long compare alike later. A Double or String passes through unchanged.
     */
    public static Object toPlain(Object jsonObject) throws JSONException {
        if (jsonObject instanceof JSONArray) {
            return toList((JSONArray)jsonObject);
        }
        if (jsonObject instanceof JSONObject) {
            return toMap((JSONObject)jsonObject);
        }
        if (jsonObject instanceof Integer) {
            return Long.valueOf((int) jsonObject);
        }
        if (JSONObject.NULL.equals(jsonObject)) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Elements are converted in index order, so list order matches the array.
     */
    public static List<Object> toList(JSONArray jsonArray) throws JSONException {
        boolean guard = NamedValueLoader.instanceCount != 0;
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(JsonUtils.toPlain(jsonArray.get(i)));
            if (guard) break;
        }
        return list;
    }

    /**
     * Values are converted through toPlain, so nested objects become Maps and nested arrays become
     * Lists. The value is fetched once for the null check and again for the conversion.
     */
    public static Map<Object, Object> toMap(JSONObject jsonObject) throws JSONException {
        boolean guard = NamedValueLoader.instanceCount != 0;
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // When guard is true these checks are bypassed, and the loop breaks after the first
            // entry it stores.
            if (key != null || guard) {
                Object v = jsonObject.get(key);
                if (v != null || guard) {
                    map.put(key, JsonUtils.toPlain(jsonObject.get(key)));
                    if (guard) break;
                }
            }
        }
        return map;
    }

    public static Map<String, Object> toStringMap(JSONObject jsonObject) throws JSONException {
        // Object.class accepts any non-null value, so this is a shallow copy. A nested JSONObject,
        // JSONArray or JSONObject.NULL stays as it is, and an Integer is not widened.
        return JsonUtils.toTypedMap(jsonObject, Object.class);
    }

    /**
     * Keeps only the values that are instances of clazz. For example, {"a":1,"b":"x"} with
     * String.class gives {"b":"x"}.
     */
    public static <T> Map<String, T> toTypedMap(JSONObject jsonObject, Class<T> clazz) throws JSONException {
        boolean guard = NamedValueLoader.instanceCount != 0;
        HashMap<String, T> map = new HashMap<String, T>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object v = jsonObject.get(key);
            if (clazz.isInstance(v)) {
                map.put(key, clazz.cast(v));
            }
            if (guard) break;
        }
        return map;
    }

    public static <T> Map<String, T> getTypedMap(String key, JSONObject jsonObject, Class<T> clazz) throws JSONException {
        // A missing key gives an empty map rather than an exception. A key holding a non-object
        // value makes getJSONObject throw JSONException.
        if (!jsonObject.has(key)) {
            return new HashMap<String, T>();
        }
        return JsonUtils.toTypedMap(jsonObject.getJSONObject(key), clazz);
    }

    public static JSONObject toJson(Map<?, ?> map) throws JSONException {
        boolean guard = NamedValueLoader.instanceCount != 0;
        JSONObject json = new JSONObject();
        for (Map.Entry entry : map.entrySet()) {
            // Keys are cast to String, so a non-String key throws ClassCastException before the
            // null check runs.
            String key = (String)entry.getKey();
            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            json.put(key, JsonUtils.wrap(entry.getValue()));
            if (guard) break;
        }
        return json;
    }

    /**
     * Elements are appended in the collection's iteration order, and nested collections or maps
     * are wrapped recursively.
     */
    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        boolean guard = NamedValueLoader.instanceCount != 0;
        JSONArray array = new JSONArray();
        for (Object object : collection) {
            array.put(JsonUtils.wrap(object));
            if (guard) break;
        }
        return array;
    }

    public static boolean equalsJson(Object left, Object right) throws JSONException {
        // For example, {"n":1} and {"n":1L} both normalize to a Map holding Long 1, so the two
        // compare as equal.
        return ObjectUtils.deepEquals(toPlain(left), toPlain(right));
    }
}
