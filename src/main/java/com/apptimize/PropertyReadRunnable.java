/*
 * Reads one property from a view and stores the result in the view tracker's values map, keyed by
 * that property. A JSONException or an ActionException from the read is logged as a forced warning
 * with the property name appended, and the map entry for that property is not touched.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class PropertyReadRunnable extends BaseTask {
    private static final String[] logMessages;

    static {
        // Both log prefixes are produced at class load by XORing each character with a five-entry
        // key indexed by position modulo 5; for example, index 12 uses the case-2 key. Each result
        // is interned.
        String[] strArr = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] toCharArray = encoded[index].toCharArray();
            int length = toCharArray.length;
            int i = 0;
            // XOR with a repeating five-value key
            while (i < length) {
                char c;
                switch (i % 5) {
                    case 0:
                        c = 105;
                        break;
                    case 1:
                        c = 40;
                        break;
                    case 2:
                        c = 8;
                        break;
                    case 3:
                        c = 111;
                        break;
                    default:
                        c = 58;
                        break;
                }
                toCharArray[i] = (char) (toCharArray[i] ^ c);
                i++;
            }
            strArr[index] = new String(toCharArray).intern();
        }
        logMessages = strArr;
    }

    final ViewProperty property;
    final View view;
    final ViewTracker tracker;

    PropertyReadRunnable(ViewTracker viewTracker, ViewProperty viewProperty, View view) {
        this.tracker = viewTracker;
        this.property = viewProperty;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // getValue runs before put, so a read that throws never replaces a value stored
            // earlier for the property.
            this.tracker.values.put(this.property, this.property.getValue(this.view));
        } catch (JSONException e) {
            // A JSONException is paired with the second message and an ActionException with the
            // first; in both cases the property name is joined to the end of the prefix.
            ApptimizeLogger.logWarningForcedWithThrowable(ViewTracker.TAG, logMessages[1] + this.property.getName(), e);
        } catch (ActionException e) {
            ApptimizeLogger.logWarningForcedWithThrowable(ViewTracker.TAG, logMessages[0] + this.property.getName(), e);
        }
    }
}
