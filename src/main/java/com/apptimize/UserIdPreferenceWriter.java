package com.apptimize;

import android.content.SharedPreferences;

final class UserIdPreferenceWriter implements PreferencesEditAction {
    final String userId;
    private static final String prefKey = decode("");

    UserIdPreferenceWriter(String userId) {
        this.userId = userId;
    }

    /**
     * Persists user ID.
     *
     * @param preferences the preferences being edited
     * @param editor      the editor the user ID is written to
     */
    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(prefKey, userId);
    }

    // Reverses the XOR obfuscation applied to the string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
