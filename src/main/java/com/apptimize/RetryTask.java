/*
 * Tries to fetch metadata once the SDK is ready. It logs a warning and signals failure if no
 * attempt succeeds, then schedules the next fetch either way.
 */
package com.apptimize;

class RetryTask extends BaseTask {
    /**
     * Warning logged when every attempt fails. It is built in the static block.
     */
    private static final String retryLogMessage;

    static {
        // Builds the message at class load by XORing each character of the literal with a key
        // picked by index modulo 5.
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
                            key = 108;
                            break;
                        case 1:
                            key = 43;
                            break;
                        case 2:
                            key = 34;
                            break;
                        case 3:
                            key = 32;
                            break;
                        default:
                            key = 126;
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
                retryLogMessage = decoded;
                break;
            }
            state = 0;
        }
    }

    final SdkServices env;
    final MetadataFetcher metadataFetcher;

    RetryTask(MetadataFetcher metadataFetcher, SdkServices env) {
        this.metadataFetcher = metadataFetcher;
        this.env = env;
    }

    @Override
    public void run() {
        boolean success = false;

        // If the state is not ready, the task returns without fetching, logging or scheduling a
        // next fetch, so nothing is rescheduled from here.
        if (!env.getState().isReady()) {
            return;
        }

        // With variant 0, up to two attempts are made and the loop stops at the first success. For
        // example, a failed first attempt and a successful second one set success and break. With
        // any other variant, exactly one attempt is made.
        for (int attempt=0; attempt<2; attempt++) {
            if (metadataFetcher.attemptFetch()) {
                success = true;
                if (VariableLeaf.variant == 0) {
                    break;
                }
            }

            if (VariableLeaf.variant != 0) {
                break;
            }
        }

        // onFetchFailed runs only when no attempt succeeded, and the warning is logged just before
        // it.
        if (!success) {
            ApptimizeLogger.logWarning(MetadataFetcher.logTag, retryLogMessage);
            metadataFetcher.onFetchFailed();
        }

        // Reached on both success and failure, so a ready state always leads to another scheduled
        // fetch.
        metadataFetcher.scheduleNextFetch();
    }
}
