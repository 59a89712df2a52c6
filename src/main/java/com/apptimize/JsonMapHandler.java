/*
 * Records a hooked call as an event named by its first argument. A JSONObject second argument is
 * turned into a string map through JsonUtils before the map is passed to the dispatcher's
 * recorder.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonMapHandler extends HookHandler {
    /**
     * Message logged when the JSON conversion fails; it is set once in the static block below.
     */
    private static final String logTag;

    static {
        // The constant is XOR-decoded with a repeating five-value key.
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        // Interning makes every use share one String instance for this message.
        logTag = new String(chars).intern();
    }

    final AnalyticsCapture dispatcher;

    final EventSource source;

    JsonMapHandler(AnalyticsCapture dispatcher, EventSource source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object object, Object[] args) {
        String name = (String) args[0];
        Map map = new HashMap();
        // A null JSON argument and a conversion that throws both leave the empty map, so the event
        // is still recorded.
        if (args[1] != null) {
            try {
                map = JsonUtils.toStringMap((JSONObject) args[1]);
            } catch (JSONException e) {
                // The failure is logged at info level and is not rethrown.
                ApptimizeLogger.logInfoWithThrowable(AnalyticsCapture.TAG, JsonMapHandler.logTag, e);
            }
        }
        this.dispatcher.recorder.recordEvent(name, this.source, map);
    }
}
