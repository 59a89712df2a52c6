/*
 * First stage of initialization. It passes a DeferredInitTask to the SDK executor and logs how
 * long that hand-off took in milliseconds. The properties and context it holds are read by the
 * deferred task.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class TimedInitTask extends BaseTask {
    /**
     * Slot 0 is the text before the elapsed time, and slot 1 is the text after it.
     */
    private static final String[] messages;

    static {
        // Fills two slots with one pass each. Every literal's characters are XORed with a key
        // picked by index modulo 5, and step -1 then step 0 fill slots 0 and 1.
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
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] current = buffer;
                    int position = index;
                    while (true) {
                        char c = current[position];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 105;
                                break;
                            case 1:
                                key = 79;
                                break;
                            case 2:
                                key = 5;
                                break;
                            case 3:
                                key = 62;
                                break;
                            default:
                                key = 23;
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
                    switch (step) {
                        case 0:
                            destination[slot] = decoded;
                            messages = values;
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
     * DeferredInitTask reads these properties to work out whether tracking is forced on.
     */
    final Properties configurableProperties;
    final Context context;

    TimedInitTask(Properties configurableProperties, Context context) {
        this.configurableProperties = configurableProperties;
        this.context = context;
    }

    @Override
    public void run() {
        // Wall-clock milliseconds measured around the execute call. How much of the deferred work
        // falls inside this window depends on the executor.
        long start = System.currentTimeMillis();

        Apptimize.sdkContext.getExecutor().execute(new DeferredInitTask(this));

        long end = System.currentTimeMillis();
        // The elapsed time sits between the two strings. For example, a start of 1000 and an end
        // of 1003 put 3 between them.
        DebugLog.log(messages[0] + (end - start) + messages[1]);
    }
}
