/*
 * Handles one successful metadata response. First it applies the server config to the kill switch;
 * if the kill switch ends up enabled, it reports the fetch as failed and stops. Otherwise it
 * parses the response and saves it, along with the URL hash and one response header. A
 * ResultSignalTask reports success when the save calls back. Parse or config errors are logged and
 * reported as failures.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandlerTask extends BaseTask {
    /**
     * Slot 0 holds the JSON error message, slot 1 the config error message, and slot 2 the name of
     * the response header that is read.
     */
    private static final String[] responseMessages;

    static {
        // Fills three slots, one per pass. Each literal's characters are XORed with a key picked
        // by index modulo 5, then interned.
        String[] values = new String[3];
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
                                key = 112;
                                break;
                            case 1:
                                key = 21;
                                break;
                            case 2:
                                key = 19;
                                break;
                            case 3:
                                key = 42;
                                break;
                            default:
                                key = 68;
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
                    // The order of steps is -1, then 0, then 1. They fill slots 0, 1 and 2 in
                    // turn, and the last step publishes the array.
                    switch (step) {
                        case 0:
                            destination[slot] = decoded;
                            destination = values;
                            slot = 2;
                            encoded = "";
                            nextStep = 1;
                            continue decode;
                        case 1:
                            destination[slot] = decoded;
                            responseMessages = values;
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
     * The connection is used only to read a response header.
     */
    final HttpURLConnection connection;
    final JSONObject response;
    /**
     * The URL hash is passed through unchanged to the metadata store's save call.
     */
    final String urlsHash;
    final MetadataFetcher metadataFetcher;

    ResponseHandlerTask(MetadataFetcher metadataFetcher, JSONObject response, HttpURLConnection connection, String urlsHash) {
        this.metadataFetcher = metadataFetcher;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            if (metadataFetcher.killSwitch != null) {
                // The response is applied to the kill switch before parsing, so a kill signal
                // takes effect even if the rest of the response cannot be used.
                metadataFetcher.killSwitch.applyServerConfig(response);
                if (metadataFetcher.killSwitch.isEnabled()) {
                    // An enabled kill switch ends the fetch as unsuccessful, and nothing is parsed
                    // or saved.
                    MetadataFetcher.onFetchComplete(false);
                    return;
                }
            }

            // Parsing uses the fetcher's parse context and can throw either of the two exceptions
            // caught below.
            ResponseParser parser = ResponseParser.parse(response, metadataFetcher.parseContext);
            // The header value may be null if the connection has no such header; it is passed to
            // save as it is.
            String modified = connection.getHeaderField(responseMessages[2]);
            // Success is reported only through the ResultSignalTask callback, not by returning
            // normally here.
            metadataFetcher.metadataStore.save(parser, urlsHash, modified, new ResultSignalTask(this));
        } catch (JSONException e) {
            // Each failure path logs its own message with the exception and then reports the fetch
            // as unsuccessful.
            ApptimizeLogger.logErrorWithThrowable(MetadataFetcher.logTag, responseMessages[0], e);
            MetadataFetcher.onFetchComplete(false);
        } catch (ConfigException e) {
            ApptimizeLogger.logErrorWithThrowable(MetadataFetcher.logTag, responseMessages[1], e);
            MetadataFetcher.onFetchComplete(false);
        }
    }
}
