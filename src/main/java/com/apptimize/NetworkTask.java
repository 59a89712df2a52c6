/*
 * Runs a NetworkClient's connect call as a BaseTask and turns each kind of failure into a callback
 * on the client. Connection refusals, other socket errors, an early end of stream and TLS errors
 * each report onFailure with status 0 and a fixed message. Any other exception goes to onError
 * with the exception itself. A RuntimeException thrown from inside one of those handlers is caught
 * by the outer block and logged as an error.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

class NetworkTask extends BaseTask {
    /**
     * Nine message constants, each chosen by a fixed index in the catch blocks below.
     */
    private static final String[] strings;

    static {
        // Each constant is XOR-decoded with a repeating five-value key.
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[9];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 30;
                        break;
                    default:
                        key = 116;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    final NetworkClient client;

    NetworkTask(NetworkClient networkClient) {
        this.client = networkClient;
    }

    @Override
    public void run() {
        try {
            try {
                this.client.connect();
            } catch (ConnectException e) {
                // ConnectException extends SocketException, so it must be caught first or this
                // branch would never run; this case reports the failure without logging.
                this.client.callback.onFailure(0, strings[2]);
            } catch (SocketException e) {
                ApptimizeLogger.logDebugSilentWithThrowable(NetworkClient.TAG, strings[1], e);
                this.client.callback.onFailure(0, strings[8]);
            } catch (EOFException e) {
                ApptimizeLogger.logDebugSilent(NetworkClient.TAG, strings[5]);
                this.client.callback.onFailure(0, strings[6]);
            } catch (SSLException e) {
                ApptimizeLogger.logDebugSilentWithThrowable(NetworkClient.TAG, strings[7], e);
                this.client.callback.onFailure(0, strings[3]);
            } catch (Exception e) {
                ApptimizeLogger.logDebugSilentWithThrowable(NetworkClient.TAG, strings[4], e);
                // Everything else, including a RuntimeException from connect, passes the exception
                // itself to onError.
                this.client.callback.onError(e);
            }
        } catch (RuntimeException e) {
            // Reached only when a handler above throws, for example when a callback fails; the
            // exception is logged and swallowed, so run returns normally.
            ApptimizeLogger.logErrorForcedSilentWithThrowable(NetworkClient.TAG, strings[0], e);
        }
    }
}
