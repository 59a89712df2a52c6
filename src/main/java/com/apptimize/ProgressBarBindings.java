/*
 * Registers three ProgressBar properties with a ViewPropertyRegistry. Two are int-valued and use
 * Converter.INTEGER with an IntegerAdapter, and one is boolean-valued and uses Converter.BOOLEAN
 * with a Boolean type adapter. Each property is paired with a ProgressBar method looked up by its
 * parameter type and a name. All names come from the labels table, which is decoded once when the
 * class loads.
 */
package com.apptimize;

import android.widget.ProgressBar;

public class ProgressBarBindings {
    private static final String[] labels = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    public static void registerBindings(ViewPropertyRegistry notifier) {
        notifier.add(ViewProperty.of(labels[1],
                Converter.INTEGER, new IntegerAdapter(),
                MethodAccessor.find(ProgressBar.class, int.class, labels[4])));
        notifier.add(ViewProperty.of(labels[5],
                Converter.INTEGER, new IntegerAdapter(),
                MethodAccessor.find(ProgressBar.class,
                        int.class, labels[0])));
        notifier.add(ViewProperty.of(labels[2],
                Converter.BOOLEAN, TypeAdapters.forClass(Boolean.class),
                MethodAccessor.find(ProgressBar.class,
                        boolean.class, labels[3])));
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(String value) {
        // Each char is XORed with a key picked by its index mod 5, so index 7 takes the
        // remainder-2 key, 36. Running the same step on the output gives back the input.
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interned, so equal decoded labels share one String instance.
        return new String(chars).intern();
    }

}
