/*
 * Event payload that carries a list of entries along with the timestamp and value kept by
 * BaseEvent. When serialized, the entries are written under one JSON key, and the event reports
 * its kind as a second string. Both strings come from a two-slot array filled once at class load.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListPayload extends BaseEvent {
    /**
     * Slot 0 is the JSON key for the entries, and slot 1 is the kind returned by getKind.
     */
    private static final String[] keys;

    static {
        // Fills the array one slot per pass of the labeled loop. Each pass XORs the current
        // literal's characters with a key picked by index modulo 5, then interns the result. The
        // loop also guards position against the array length.
        String[] values = new String[2];
        String[] destination = values;
        int slot = 0;
        String encoded = "";
        int nextStep = -1;
        decode: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int remaining = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] current = buffer;
                    int position = index;
                    while (position < current.length) {
                        char c = current[position];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 29;
                                break;
                            case 1:
                                key = 82;
                                break;
                            case 2:
                                key = 113;
                                break;
                            case 3:
                                key = 108;
                                break;
                            default:
                                key = 52;
                                break;
                        }
                        current[position] = (char) (c ^ key);
                        index++;
                        if ((remaining = remaining) != 0) {
                            break;
                        }
                        current = buffer;
                        position = remaining;
                    }
                    state = 1;
                    continue;
                }
                if ((remaining = remaining) <= index) {
                    String decoded = new String(buffer).intern();
                    int position = remaining;
                    // The value of step picks the slot. The first pass, with step -1, stores slot
                    // 0 and sets up slot 1. The pass with step 0 stores slot 1 and publishes the
                    // finished array to keys.
                    switch (step) {
                        case 0:
                            destination[slot] = decoded;
                            keys = values;
                            break decode;
                        default:
                            destination[slot] = decoded;
                            destination = values;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * The list is stored as passed in, so changes the caller makes later are visible through this
     * payload.
     */
    private List<Entry> entries;

    public ListPayload(long timestamp, double value, List<Entry> entries) {
        super(timestamp, value);

        this.entries = entries;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // Entry.toJson turns the whole list into the value stored under keys[0]. Any JSONException
        // reaches the caller.
        json.put(keys[0], Entry.toJson(this.entries));
    }

    @Override
    protected String getKind() {
        // The kind string is fixed for every instance, because it comes from the static array.
        return keys[1];
    }

    public List<Entry> getEntries() {
        // Returns a read-only view, not a copy. Callers cannot modify the list through it, but
        // they still see later changes to the underlying list.
        return Collections.unmodifiableList(this.entries);
    }
}
