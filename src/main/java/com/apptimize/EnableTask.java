/*
 * Turns the SDK on when asked, but only after setup is complete. If it is not complete, the task
 * just logs an informational message.
 */
package com.apptimize;

class EnableTask extends BaseTask {
    /**
     * Message logged when enabling is requested before setup is ready. It is built once, in the
     * static block below.
     */
    private static final String notEnabledMessage;

    static {
        // Builds the message at class load. Each character of the literal is XORed with one of
        // five keys, chosen by the character's index modulo 5, and the result is interned.
        char[] chars = ""
                .toCharArray();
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
                            key = 30;
                            break;
                        case 1:
                            key = 25;
                            break;
                        case 2:
                            key = 46;
                            break;
                        case 3:
                            key = 98;
                            break;
                        default:
                            key = 13;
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
                notEnabledMessage = decoded;
                break;
            }
            state = 0;
        }
    }

    final EnableController enableController;

    EnableTask(EnableController enableController) {
        this.enableController = enableController;
    }

    @Override
    public void run() {
        // Both conditions are needed: the enable state is dereferenced below, and enabling before
        // setup completes would skip the work that completeSetup performs.
        if (Apptimize.setupComplete && Apptimize.enableState != null) {
            // Enabling is idempotent. If the state is already enabled, neither setEnabled nor the
            // onEnabled callback runs again.
            if (!Apptimize.enableState.isEnabled()) {
                Apptimize.enableState.setEnabled(true);
                Apptimize.onEnabled();
            }
            return;
        }

        // Reached when setup is incomplete or the enable state is null. Nothing changes; the
        // request is only logged.
        ApptimizeLogger.logInfo(Apptimize.logTag, notEnabledMessage);
    }
}
