/*
 * Turns a tree of maps, collections and scalars into a canonical string and hashes it to a long.
 * Map keys are sorted first, so two maps with the same entries hash alike whatever their iteration
 * order.
 */
package com.apptimize;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Checksums of plain values (maps, lists, strings and numbers), independent of map order.
 */
public class CryptoUtils {

    public static long checksumMap(Map<?, ?> map) {
        StringBuilder builder = new StringBuilder();
        appendCanonical(map, builder);
        return checksum(builder.toString());
    }

    public static long checksum(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // The long is the first eight digest bytes, read big-endian.
            return ByteBuffer.wrap(hash).getLong();
        } catch (NoSuchAlgorithmException e) {
            // Fallback when SHA-256 is unavailable: the string's 32-bit hashCode widened to long.
            return text.hashCode();
        }
    }

    private static void appendCanonical(Object value, StringBuilder builder) {
        if (value instanceof Map) {
            // Keys are sorted by their string form; keys that print alike, such as 1 and "1",
            // collapse to whichever is put last.
            Map<String, Object> sorted = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sorted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            builder.append('{');
            for (Map.Entry<String, Object> entry : sorted.entrySet()) {
                // Example: {b=1, a=null} yields {1:a=~,1:b=1:1,}; length prefixes stop "ab" and
                // "a","b" from producing the same text.
                builder.append(entry.getKey().length()).append(':').append(entry.getKey()).append('=');
                appendCanonical(entry.getValue(), builder);
                builder.append(',');
            }
            builder.append('}');
        } else if (value instanceof Collection) {
            builder.append('[');
            // Collections keep their own iteration order, so reordered lists hash differently.
            for (Object item : (Collection<?>) value) {
                appendCanonical(item, builder);
                builder.append(',');
            }
            builder.append(']');
        } else if (value == null) {
            builder.append('~');
        } else {
            String text = String.valueOf(value);
            builder.append(text.length()).append(':').append(text);
        }
    }
}
