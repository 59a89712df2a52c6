/*
 * Builds a two-field JSON event that carries a URI's string form and sends it through the event
 * recorder. If building the JSON throws a JSONException, a warning is logged and the exception
 * does not propagate.
 */
package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class SendUriEventRunnable extends BaseTask {
    private static final String[] jsonKeysAndMessages;

    static {
        // Four strings are made at class load, each by XORing its characters with a key picked by
        // index modulo 5 and then interning it. Run uses slots 2 and 1 as JSON keys, slot 0 as a
        // fixed value and slot 3 as the warning text.
        String[] strArr = new String[4];
        String[] encoded = {"", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] toCharArray = encoded[index].toCharArray();
            int length = toCharArray.length;
            int i = 0;
            // XOR with a repeating five-value key; the first character is always handled
            while (i < length) {
                char c;
                switch (i % 5) {
                    case 0:
                        c = 'E';
                        break;
                    case 1:
                        c = ')';
                        break;
                    case 2:
                        c = 'L';
                        break;
                    case 3:
                        c = 'A';
                        break;
                    default:
                        c = 'L';
                        break;
                }
                toCharArray[i] = (char) (toCharArray[i] ^ c);
                i++;
            }
            strArr[index] = new String(toCharArray).intern();
        }
        jsonKeysAndMessages = strArr;
    }

    final EventRecorder recorder;
    final URI uri;

    SendUriEventRunnable(EventRecorder eventRecorder, URI uri) {
        this.recorder = eventRecorder;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            JSONObject event = new JSONObject();
            // The first put stores the same constant value in every event built by this class; the
            // second put carries the per-task URI.
            event.put(jsonKeysAndMessages[2], jsonKeysAndMessages[0]);
            // The uri must be non-null: toString on null throws a NullPointerException, which the
            // JSONException handler does not catch.
            event.put(jsonKeysAndMessages[1], this.uri.toString());
            this.recorder.send(event);
        } catch (JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(EventRecorder.TAG, jsonKeysAndMessages[3], e);
        }
    }
}
