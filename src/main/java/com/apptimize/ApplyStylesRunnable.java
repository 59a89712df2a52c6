/*
 * Validates the tracker's current styles and, if they pass, stores them in the tracker's style
 * set; it can then queue a ListenerNotifyRunnable to push them to the tracked roots. A failed
 * check is only logged.
 */
package com.apptimize;

class ApplyStylesRunnable extends BaseTask {
    private static final String logMessage;

    static {
        // The log message is built once at class load: each character is XORed with a key chosen
        // by its index modulo 5, so index 7 uses the case-2 key, and the result is interned.
        char[] toCharArray = "".toCharArray();
        int length = toCharArray.length;
        int i = 0;
        // XOR with a repeating five-value key
        while (i < length) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 4;
                    break;
                case 1:
                    c = 'i';
                    break;
                case 2:
                    c = 'q';
                    break;
                case 3:
                    c = '_';
                    break;
                default:
                    c = '7';
                    break;
            }
            toCharArray[i] = (char) (toCharArray[i] ^ c);
            i++;
        }
        logMessage = new String(toCharArray).intern();
    }

    final boolean applyImmediately;
    final ActivityTracker tracker;

    ApplyStylesRunnable(ActivityTracker activityTracker, boolean applyImmediately) {
        this.tracker = activityTracker;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run() {
        // getStyles is called twice, once to validate and once to store, so the stored value comes
        // from a second read of the source.
        if (this.tracker.styleValidator.validate(this.tracker.styleSource.getStyles())) {
            this.tracker.styleSet.update(this.tracker.styleSource.getStyles());
            if (this.applyImmediately) {
                // Applying the styles is queued on the tracker's scheduler rather than done here;
                // the notify task reaches the style set through this object's tracker.
                this.tracker.scheduler.runLater(new ListenerNotifyRunnable(this));
            }
            return;
        }
        ApptimizeLogger.logInfoForced(ActivityTracker.TAG, logMessage);
    }
}
