/*
 * Records a hooked call's first argument as the value of a string-type event. The value is stored
 * under a fixed key, which is built once when the class loads.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

class StringEventHandler extends HookHandler {
    /**
     * Key under which the string value is recorded; it is set in the static block below.
     */
    private static final String eventKey;

    static {
        // The constant is XOR-decoded with a repeating five-value key.
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        eventKey = new String(chars).intern();
    }

    final AnalyticsCapture dispatcher;

    StringEventHandler(AnalyticsCapture dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onInvoke(Method method, Object object, Object[] args) {
        String value = (String) args[0];
        // Null or empty values are dropped, so no event is recorded for them.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Unlike the named-event handlers, this records by EventType with one key-value pair
        // instead of a name, a source and a map.
        this.dispatcher.recorder.recordEventValue(EventType.STRING_EVENT, StringEventHandler.eventKey, value);
    }
}
