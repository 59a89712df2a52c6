package com.apptimize;

/**
 * The engine state: ready until stopped. The operations the {@link MethodInvoker}s report (events,
 * records and timestamps) are not kept: nothing in the SDK reads them back.
 */
public class EventSink implements ConditionCheck {

    /** Flag read by the message tasks; stays false. */
    static boolean dispatchAll = false;

    private volatile boolean stopped = false;

    public EventSink(Clock clock) {
    }

    @Override
    public boolean isReady() {
        return !stopped;
    }

    @Override
    public boolean isDone() {
        return stopped;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isCapturing() {
        return !stopped;
    }

    public void trackEvent(String category, String name, long checksum, Object... args) {
    }

    public void recordEvent(String category, String name, long checksum, Object... args) {
    }

    public void recordTimestamp(String category, long checksum) {
    }

    public void flush() {
    }
}
