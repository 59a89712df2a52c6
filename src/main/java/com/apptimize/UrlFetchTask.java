/*
 * Fetches each metadata URL in order through the API client. It logs each URL before its request
 * and gives every request a UrlResponseCallback built around this task. An empty list makes no
 * requests.
 */
package com.apptimize;

import java.util.List;

final class UrlFetchTask extends BaseTask {
    /**
     * Prefix joined to each URL in the verbose log. It is built in the static block.
     */
    private static final String fetchLogPrefix;

    static {
        // Builds the prefix at class load by XORing each character of the literal with a key
        // picked by index modulo 5.
        char[] chars = "".toCharArray();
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
                            key = 106;
                            break;
                        case 1:
                            key = 113;
                            break;
                        case 2:
                            key = 58;
                            break;
                        case 3:
                            key = 81;
                            break;
                        default:
                            key = 27;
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
                fetchLogPrefix = decoded;
                break;
            }
            state = 0;
        }
    }

    final ApiClient apiClient;
    /**
     * A raw List. Elements are cast to String only during iteration, so a non-String element
     * throws ClassCastException when reached.
     */
    final List urls;
    final String urlsHash;

    UrlFetchTask(List urls, ApiClient apiClient, String urlsHash) {
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        for (String url : (List<String>)this.urls) {
            // The verbose log is forced, so every URL is logged before its request.
            ApptimizeLogger.logVerboseForced(MetadataFetcher.logTag, fetchLogPrefix + url);

            // Each URL gets its own callback, and every callback refers back to this task.
            apiClient.fetch(url, "", new UrlResponseCallback(this));

            // With a nonzero variant, only the first URL in the list is fetched.
            if (VariableLeaf.variant != 0) {
                return;
            }
        }
    }
}
