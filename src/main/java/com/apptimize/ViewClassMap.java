/*
 * Builds a map describing a view's class, holding the normalized class name under a fixed key plus
 * one optional extra entry. The raw class, extra value and key are also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewClassMap extends HashMap<String, Object> {
    private static final String CLASS_KEY;
    final Class viewClass;
    final Integer extraValue;
    final String extraKey;

    ViewClassMap(Class viewClass, Integer extraValue, String key) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = key;

        // CLASS_KEY is set by the static block, which runs before any constructor.
        put(CLASS_KEY, ClassNameUtils.normalize(this.viewClass.getName()));

        // The extra entry is added only for a non-null value; a null key with a value adds a
        // null-keyed entry, which HashMap allows.
        if (this.extraValue != null) {
            put(this.extraKey, this.extraValue);
        }
    }

    // The key is stored XOR-encoded and decoded once when the class is loaded.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        while (position < length) {
            int key;
            // As in ExperimentStore, the key repeats every five characters.
            switch (position % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        CLASS_KEY = new String(chars).intern();
    }
}
