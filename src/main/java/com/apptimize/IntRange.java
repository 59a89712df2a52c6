package com.apptimize;

import org.json.JSONArray;

/**
 * Class representing a range of integers.
 */
public class IntRange {
    private static final String[] messages;

    static {
        String[] s = new String[3];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        messages = s;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final int lower;
    private final int upper;

    private IntRange(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Converts the provided JSON array object into an IntRange.
     * @param rangeArray JSON Array representing the range in the format [lowerBound, upperBound].
     * @return A fully defined IntRange.
     * @throws ConfigException The provided JSON Array is not well defined.  This exception will be thrown with information on the issue.
     */
    public static IntRange fromJson(JSONArray rangeArray) {
        try {
            if (rangeArray.length() == 2) {
                int lower = rangeArray.getInt(0);
                int upper = rangeArray.getInt(1);
                if (lower > upper) {
                    throw new ConfigException(messages[1] + lower + messages[2] + upper);
                }

                return new IntRange(lower, upper);
            } else {
                throw new ConfigException(messages[0]);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(lower);
        jsonArray.put(upper);
        return jsonArray;
    }

    public int getLower() {
        return lower;
    }

    public int getUpper() {
        return upper;
    }

    // rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
