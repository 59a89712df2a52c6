package com.apptimize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine state: ready until stopped, and while running a journal of the operations that the
 * {@link MethodInvoker}s report (events, records and timestamps), kept until the next flush.
 */
public class EventSink implements ConditionCheck {

    /** Flag read by the message tasks; stays false. */
    static boolean dispatchAll = false;

    /**
     * One journal entry.
     */
    static final class Record {
        final long time;
        final String category;
        final String name;
        final long checksum;
        final Object[] args;

        Record(long time, String category, String name, long checksum, Object[] args) {
            this.time = time;
            this.category = category;
            this.name = name;
            this.checksum = checksum;
            this.args = args;
        }

        @Override
        public String toString() {
            return category + " " + name + " " + checksum + " " + Arrays.toString(args);
        }
    }

    private final Clock clock;
    private final List<Record> journal = new ArrayList<>();
    private volatile boolean stopped = false;

    public EventSink(Clock clock) {
        this.clock = clock;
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
        flush();
    }

    public boolean isCapturing() {
        return !stopped;
    }

    public void trackEvent(String category, String name, long checksum, Object... args) {
        add(category, name, checksum, args);
    }

    public void recordEvent(String category, String name, long checksum, Object... args) {
        add(category, name, checksum, args);
    }

    public void recordTimestamp(String category, long checksum) {
        add(category, null, checksum, new Object[0]);
    }

    public synchronized void flush() {
        journal.clear();
    }

    private synchronized void add(String category, String name, long checksum, Object[] args) {
        if (stopped) {
            return;
        }
        journal.add(new Record(clock.b(), category, name, checksum, args));
    }
}
