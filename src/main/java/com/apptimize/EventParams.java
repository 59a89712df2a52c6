/*
 * Bundles one event's handler, provider and action names, arguments and two checksums, both as
 * final fields and as entries of this map. The constructor fills the map in a fixed order, with
 * the arguments flattened to a single string.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

@SuppressWarnings("serial")
class EventParams extends HashMap<String, Object> {
    private static final String[] keyTable = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    final EventHandler handler;
    final String providerName;
    final String actionName;
    final Object[] args;
    final long msgChecksum;
    final long myChecksum;

    // Strings are stored XOR-masked; this restores them.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The mask key cycles through five values by position: characters 0, 5 and 10 use the
            // first key, 1, 6 and 11 the second, and so on. XOR is its own inverse, so masking a
            // restored string again gives back the stored form.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    EventParams(EventHandler handler, String providerName, String actionName, Object[] args, long msgChecksum, long myChecksum) {
        this.handler = handler;
        this.providerName = providerName;
        this.actionName = actionName;
        this.args = args;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;

        // This first entry pairs two table strings with each other rather than with a field value;
        // the handler is kept only as a field and is never put in the map.
        this.put(keyTable[1], keyTable[6]);
        this.put(keyTable[5], this.providerName);
        this.put(keyTable[2],  this.actionName);
        // Arrays.toString renders the arguments as one bracketed, comma-separated string, or
        // "null" for a null array; the two checksums below are boxed to Long.
        this.put(keyTable[0], Arrays.toString(this.args));
        this.put(keyTable[3], this.msgChecksum);
        this.put(keyTable[4], this.myChecksum);
    }
}
