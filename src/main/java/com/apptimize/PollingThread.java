/*
 * Watchdog thread that checks the main thread keeps running queued work. Each round it posts one
 * callback to the main looper and submits another through MainThreadExecutor, and each callback
 * bumps its own volatile counter. After the round's wait, a counter that has not moved since the
 * round began means that queue did not run. The thread then gathers diagnostics, reports
 * POLLING_STALLED to the current error handler, logs the details and stops. It also stops when
 * interrupted, or when a debugger is attached unless controlFlag is set.
 */
package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

class PollingThread extends Thread {

    private static final String[] messages;

    /**
     * Null when the process has no main looper, in which case run returns at once without polling
     * or logging.
     */
    private final Handler mainHandler = Looper.getMainLooper() != null
            ? new Handler(Looper.getMainLooper())
            : null;

    final WatchdogManager manager;

    /**
     * pollCount is bumped only by PollingCallback and generation only by RefreshCallback; volatile
     * makes those writes visible to this polling thread.
     */
    private volatile int pollCount = 0;
    private volatile int generation = 0;
    private final int interval;

    /**
     * The same two callback instances are reused for every round.
     */
    private final BaseTask
            checkCallback = new PollingCallback(this),
            refreshCallback = new RefreshCallback(this);

    PollingThread(WatchdogManager manager, int interval) {
        this.manager = manager;
        this.interval = interval;
    }

    @Override
    public void run() {
        // Read once per run. When set, each round sleeps only once, an interrupt does not cut the
        // wait short, a debugger does not stop polling, and the loop ends after the first round.
        boolean flag = Apptimize.controlFlag;
        if (mainHandler == null) {
            return;
        }

        ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[5]);

        while (!isInterrupted()) {

            // save pollCount and generation to determine if they changed during this loop
            int previousPollCount = pollCount;
            int previousGeneration = generation;

            ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[2]);
            mainHandler.post(checkCallback);

            MainThreadExecutor.submit(refreshCallback);

            // A positive DebugLog.pollInterval, when a DebugLog instance exists, shortens each
            // sleep step, but the total wait still counts down from interval: with interval 5000
            // and pollInterval 1000 the thread sleeps five times.
            int sleepInterval = DebugLog.instance != null && DebugLog.pollInterval > 0
                    ? DebugLog.pollInterval
                    : interval;
            int timeLeft = interval;

            while (timeLeft > 0 && !isInterrupted()) {
                try {
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    // sleep() clears the interrupt status; set it again so the checks below see it
                    interrupt();
                    // Without controlFlag an interrupt ends the wait at once, and the check after
                    // the loop then stops the thread.
                    if (!flag) {
                        break;
                    }
                }
                // In debug-sampling mode each step also logs diagnostics built with
                // ThresholdProvider, which adds the interval to the counters.
                if (DebugLog.instance != null && DebugLog.pollInterval > 0) {
                    final KeyValuePair<String, String> diagnostics = WatchdogManager.collectDiagnostics(new ThresholdProvider(this));
                    DebugLog.log(diagnostics.value + "" + diagnostics.key);
                }
                timeLeft -= sleepInterval;
                if (flag) {
                    break;
                }
            }

            // Stop when interrupted or when a debugger is attached.
            if (isInterrupted() || (Debug.isDebuggerConnected() && !flag)) {
                break;
            }

            ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[10] + pollCount + messages[1] + previousPollCount);

            ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[6] + generation + messages[7] + previousGeneration);

            // A stall is flagged if either callback failed to run during the round: with pollCount
            // 4 before and 4 after, it fires even though generation advanced.
            if (pollCount == previousPollCount || generation == previousGeneration) {

                KeyValuePair<String, String> diagnostics = WatchdogManager.collectDiagnostics(new StatusProvider(this));

                String stateMessage;
                // An unchanged generation gets its own message unless controlFlag is set;
                // otherwise the message depends on whether the diagnostics text contains a fixed
                // marker.
                if (generation == previousGeneration && !flag) {
                    stateMessage = messages[11];
                } else {
                    if (diagnostics.value.contains(messages[8]))
                    {
                        stateMessage = messages[9];
                    }
                    else {
                        stateMessage = messages[4];
                    }
                }
                String diagnosticMessage = diagnostics.value + diagnostics.key;

                // WatchdogManager.current must already be set here. The report carries this
                // thread, the chosen message and the combined diagnostics.
                ApptimizeErrorHandler handler = WatchdogManager.current.getErrorHandler();

                handler.report(ErrorCode.POLLING_STALLED, new StallReport(this, stateMessage, diagnosticMessage));

                ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[12] + stateMessage);
                ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[13] + diagnosticMessage);
                ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[14] + diagnostics.value);
                ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[0] + diagnostics.key);

                // polling stops once a stall has been reported
                break;
            }

            if (flag) {
                break;
            }
        }

        // Reached on every exit from the loop, but not on the early return when there is no main
        // looper.
        ApptimizeLogger.logDebugSilent(WatchdogManager.TAG, messages[3]);
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5, so positions 0 and 5 share a
     * key; the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // Decoded once at class load. run reads entries 0 to 14 by fixed position, so their order
        // matters.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        messages = decoded;
    }

    /** Posted to the main looper: counts that the main thread ran it. */
    static final class PollingCallback extends BaseTask {
        private final PollingThread thread;

        PollingCallback(PollingThread thread) {
            this.thread = thread;
        }

        @Override
        public void run() {
            // Runs on the main thread; the polling thread compares this counter before and after
            // each round.
            thread.pollCount++;
        }
    }

    /** Submitted through MainThreadExecutor: counts that its queue ran it. */
    static final class RefreshCallback extends BaseTask {
        private final PollingThread thread;

        RefreshCallback(PollingThread thread) {
            this.thread = thread;
        }

        @Override
        public void run() {
            // Runs when MainThreadExecutor executes the submitted task, showing whether that queue
            // kept moving.
            thread.generation++;
        }
    }

    /** Describes the watchdog's counters, for the stall report. */
    static class StatusProvider {
        final PollingThread thread;

        StatusProvider(PollingThread thread) {
            this.thread = thread;
        }

        String getStatus() {
            // Counters are space-separated with pollCount first, for example "4 7".
            return thread.pollCount + " " + thread.generation;
        }
    }

    /** Describes the watchdog's counters and interval, for the periodic debug sample. */
    static final class ThresholdProvider extends StatusProvider {
        ThresholdProvider(PollingThread thread) {
            super(thread);
        }

        @Override
        String getStatus() {
            // Appends the interval, giving for example "4 7 5000".
            return super.getStatus() + " " + thread.interval;
        }
    }
}
