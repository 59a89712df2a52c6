/*
 * Static helpers for a seconds clock, counting non-null values, filtering map keys by type,
 * turning an exception into text, deleting recursively, null-safe and numeric equality, and
 * reading a file into a trimmed string. The static initializer fills the messages table and logTag
 * once. getDefaultName, stackTraceToString and readFileText index into that table for their text.
 * readFileText is the only method that changes StrictMode: it allows disk reads on the calling
 * thread and restores the previous policy before logging what it read.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class FileUtils {

    /**
     * The clock keeps its millisecond precision as a fraction, so 1500 ms becomes 1.5.
     */
    public static double currentTimeSeconds() {
        return System.currentTimeMillis() / 1000.0;
    }

    /**
     * The static block fills this once. Callers pick entries by fixed index, so reordering the
     * initializer's array changes which text each method prints.
     */
    private static final String[] messages;
    static {
        // strings are stored XOR-masked with a five-value key
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5, so the key pattern
        // repeats every five characters. The result is interned.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 54;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
        // This assignment sits in the static block even though the field is declared further down.
        // Java allows a simple-name assignment to a later static final field here.
        logTag = FileUtils.class.getSimpleName();
    }

    public static String getDefaultName(){
        // Returns the last entry of the nine-element table.
        return messages[8];
    }

    private static final String logTag;

    /**
     * Counts the arguments that are not null. If NamedValueLoader.instanceCount is nonzero at the
     * time of the call, the loop stops after the first argument.
     */
    public static int countNonNull(Object... objects) {
        boolean guard = NamedValueLoader.instanceCount != 0;
        int count = 0;
        int length = objects.length;
        for (int i = 0; i < length; ++i) {
            count += objects[i] != null ? 1 : 0;
            if (guard) break;
        }
        return count;
    }

    /**
     * Copies into a new HashMap the entries whose key is an instance of clazz, cast to U. For
     * example, keys "a" and 1 with clazz String.class leave only "a". A null key fails isInstance
     * and is dropped. If NamedValueLoader.instanceCount is nonzero, only the first entry is
     * examined.
     */
    public static <T, U extends T, V> Map<U, V> filterKeysByType(Map<T, V> map, Class<U> clazz) {
        boolean guard = NamedValueLoader.instanceCount != 0;
        HashMap<U, V> result = new HashMap<U, V>();
        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (clazz.isInstance(entry.getKey())) {
                result.put(clazz.cast(entry.getKey()), entry.getValue());
            }
            if (guard) break;
        }
        return result;
    }

    public static String stackTraceToString(Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The header line is the exception class name, then messages[0], then the message. The
        // full printed stack trace follows it.
        printWriter.println(e.getClass().getName() + messages[0] + e.getMessage());
        e.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    /**
     * Children are deleted before the directory itself because File.delete only removes a
     * directory that is empty. The result of delete is not checked.
     */
    public static void deleteRecursively(File file) {
        int instanceCount = NamedValueLoader.instanceCount;
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            int length = listFiles.length;
            int index = 0;
            // The do-while repeats only while the count read at entry was zero. Otherwise it stops
            // after the first child.
            do {
                if (index >= length) break;
                File f = listFiles[index];
                if (f != null) {
                    deleteRecursively(f);
                }
                index++;
            } while (instanceCount == 0);
        }
        file.delete();
    }

    /**
     * Two nulls are equal. A null paired with a non-null value is unequal, and this never calls
     * equals on null.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Plain equals treats Integer 1 and Long 1 as unequal. For that reason, any pair of Numbers
     * goes to ObjectUtils.numbersEqual, and everything else goes to equalsNullSafe.
     */
    public static boolean numericOrEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ObjectUtils.numbersEqual((Number)a, (Number)b);
        }
        return FileUtils.equalsNullSafe(a, b);
    }

    /**
     * Returns null if the file is missing or reading throws. It returns "" for a file with no
     * token, and otherwise the first token, trimmed, using charset messages[2] and delimiter
     * messages[5].
     */
    public static String readFileText(File f) {
        String text = null;
        // allowThreadDiskReads relaxes the current thread's policy and returns the old one. The
        // outer finally puts that old policy back, even if logging or reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
           if (f.exists()) {
           ApptimizeLogger.logDebugSilent(logTag, messages[6]
                    + f.getAbsolutePath());
            Scanner scanner = null;
            try {
                scanner = new Scanner(f, messages[2]).useDelimiter(
                        messages[5]);
                text = scanner.hasNext() ? scanner.next().trim() : "";
            } catch (Exception e) {
                ApptimizeLogger.logDebugSilentWithThrowable(logTag, messages[7]
                        + f.getAbsolutePath(), e);
            } finally {
                // The scanner is null if its constructor threw, so close is only called on one
                // that was opened.
                if (scanner != null)
                    scanner.close();
            }
        } else {
            ApptimizeLogger.logDebugSilent(logTag, messages[1] + f.getAbsolutePath());
        }
        } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
        }
        // This runs on every path that does not throw, so a missing or unreadable file is logged
        // with a null text.
        ApptimizeLogger.logDebugSilent(logTag,
                messages[4] + f.getAbsolutePath() + messages[3] + text
                        + "");
        return text;
    }
}
