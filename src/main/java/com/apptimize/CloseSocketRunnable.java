/*
 * Closes the network client's socket if one is open and clears the field when the close succeeds.
 * Close failures are logged with the client's TAG and forwarded to the client's listener.
 */
package com.apptimize;

import java.io.IOException;

class CloseSocketRunnable extends BaseTask {
    private static final String[] logMessages;

    static {
        // Both log messages are built once per class load: each string's characters are XORed with
        // a key chosen by index modulo 5, and the result is interned into the matching slot of the
        // array.
        String[] strArr = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] toCharArray = encoded[index].toCharArray();
            int length = toCharArray.length;
            int i = 0;
            // XOR with a repeating five-value key; the first character is always handled
            while (i < length) {
                char c;
                switch (i % 5) {
                    case 0:
                        c = 'C';
                        break;
                    case 1:
                        c = '\u007f';
                        break;
                    case 2:
                        c = ';';
                        break;
                    case 3:
                        c = ' ';
                        break;
                    default:
                        c = '8';
                        break;
                }
                toCharArray[i] = (char) (toCharArray[i] ^ c);
                i++;
            }
            strArr[index] = new String(toCharArray).intern();
        }
        logMessages = strArr;
    }

    final NetworkClient client;

    CloseSocketRunnable(NetworkClient networkClient) {
        this.client = networkClient;
    }

    @Override
    public void run() {
        // A null socket means there is nothing to close, so a second run after a successful close
        // does nothing.
        if (this.client.socket != null) {
            try {
                this.client.socket.close();
                // The field is cleared only after close returns; if close throws, socket keeps its
                // old reference.
                this.client.socket = null;
            } catch (IOException e) {
                // An IOException is logged with the second message and a RuntimeException with the
                // first; both are passed to listener.onError, so the listener hears of the failure
                // either way.
                ApptimizeLogger.logInfoWithThrowable(NetworkClient.TAG, logMessages[1], e);
                this.client.listener.onError(e);
            } catch (RuntimeException e) {
                ApptimizeLogger.logInfoWithThrowable(NetworkClient.TAG, logMessages[0], e);
                this.client.listener.onError(e);
            }
        }
    }
}
