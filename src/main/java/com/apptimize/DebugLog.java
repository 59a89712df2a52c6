package com.apptimize;

/**
 * Debug hooks: an optional sink for debug messages, an optional monitor of activity tasks, the
 * polling interval override and the limit of the entry cache. All of them are off by default.
 */
public class DebugLog {

    /**
     * Receives debug messages.
     */
    public interface Sink {
        void print(String message);
    }

    /**
     * Observes each activity task while it runs.
     */
    public interface Monitor {
        void begin(ActivityTask task);

        void end();
    }

    private static final String TAG = DebugLog.class.getSimpleName();

    /** Installed debug instance; when set, pollInterval overrides the polling sleep. */
    static DebugLog instance = null;
    static int pollInterval = 0;
    static int cacheLimit = 100;
    static Sink sink = null;
    static Monitor monitor = null;
    /** Like {@link #monitor}, for the tasks ActivityTaskScheduler runs. */
    static Monitor tracer = null;

    /** Prints the message and writes it to the QA log (when QA logs are on). */
    static void print(String message) {
        Sink s = sink;
        if (s != null) {
            s.print(message);
        }
        ApptimizeLogger.logDebugSilent(TAG, message);
        FileLogger.logEvent(message);
    }

    static void log(String message) {
        print(message);
    }

    static void record(String message) {
        print(message);
    }

    static String nameOf(Object owner) {
        return owner.getClass().getSimpleName();
    }
}
