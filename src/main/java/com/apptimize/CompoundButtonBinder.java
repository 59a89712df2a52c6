/*
 * Registers one boolean view property for CompoundButton with a ViewPropertyRegistry. Its name and
 * the boolean accessor method are taken from the keys table filled in the static block.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CompoundButtonBinder {

    /**
     * keys is assigned by the static initializer, which finishes before any static method of the
     * class runs, so register sees the filled table.
     */
    public static void register(ViewPropertyRegistry registry) {
        registry.add(ViewProperty.of(keys[0], Converter.BOOLEAN,
                TypeAdapters.forClass(Boolean.class), MethodAccessor.find(CompoundButton.class, boolean.class, keys[1])));
    }

    private static final String[] keys;

    // decodes the obfuscated string table
    static {
        String[] strings = {"", ""};
        for (int n = 0; n < strings.length; n++) {
            char[] chars = strings[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // Each character is XORed with a mask picked by its index modulo 5, so the five
                // masks repeat along the string, and interning lets equal results share one
                // String.
                switch (k % 5) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            strings[n] = new String(chars).intern();
        }
        keys = strings;
    }
}
