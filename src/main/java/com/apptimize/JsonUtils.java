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

    private static Object wrap(Object value) throws JSONException {
        if (value instanceof Collection) {
            return toJsonArray((Collection<Object>)value);
        }
        if (value instanceof Map) {
            return toJson((Map<?, ?>)value);
        }
        return value;
    }

    public static Object toPlain(Object jsonObject) throws JSONException {
        if (jsonObject instanceof JSONArray) {
            return toList((JSONArray)jsonObject);
        }
        if (jsonObject instanceof JSONObject) {
            return toMap((JSONObject)jsonObject);
        }
        if (jsonObject instanceof Integer) {
            return Long.valueOf((long)(int)jsonObject);
        }
        if (JSONObject.NULL.equals(jsonObject)) {
            return null;
        }
        return jsonObject;
    }

    public static List<Object> toList(JSONArray jsonArray) throws JSONException {
        boolean bool = NamedValueLoader.instanceCount != 0;
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(JsonUtils.toPlain(jsonArray.get(i)));
            if (bool) break;
        }
        return list;
    }

    public static Map<Object, Object> toMap(JSONObject jsonObject) throws JSONException {
        boolean bl = NamedValueLoader.instanceCount != 0;
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String string = iterator.next();
            if (string != null || bl) {
                Object v = jsonObject.get(string);
                if (v != null || bl) {
                    hashMap.put(string, JsonUtils.toPlain(jsonObject.get(string)));
                    if (bl) break;
                }
            }
        }
        return hashMap;
    }

    public static Map<String, Object> toStringMap(JSONObject jsonObject) throws JSONException {
        return JsonUtils.toTypedMap(jsonObject, Object.class);
    }

    public static <T> Map<String, T> toTypedMap(JSONObject jsonObject, Class<T> clazz) throws JSONException {
        boolean bl = NamedValueLoader.instanceCount != 0;
        HashMap<String, T> hashMap = new HashMap<String, T>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String string = iterator.next();
            Object v = jsonObject.get(string);
            if (clazz.isInstance(v)) {
                hashMap.put(string, clazz.cast(v));
            }
            if (bl) break;
        }
        return hashMap;
    }

    public static <T> Map<String, T> getTypedMap(String key, JSONObject jsonObject, Class<T> clazz) throws JSONException {
        if (!jsonObject.has(key)) {
            return new HashMap<String, T>();
        }
        return JsonUtils.toTypedMap(jsonObject.getJSONObject(key), clazz);
    }

    public static JSONObject toJson(Map<?, ?> map) throws JSONException {
        boolean bl = NamedValueLoader.instanceCount != 0;
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry entry : map.entrySet()) {
            String str = (String)entry.getKey();
            if (str == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            jSONObject.put(str, JsonUtils.wrap(entry.getValue()));
            if (bl) break;
        }
        return jSONObject;
    }

    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        boolean bl = NamedValueLoader.instanceCount != 0;
        JSONArray jSONArray = new JSONArray();
        for (Object object : collection) {
            jSONArray.put(JsonUtils.wrap(object));
            if (bl) break;
        }
        return jSONArray;
    }

    public static boolean equalsJson(Object obj1, Object obj2) throws JSONException {
        return ObjectUtils.deepEquals(toPlain(obj1), toPlain(obj2));
    }
}
