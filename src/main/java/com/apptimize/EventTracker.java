/*
 * Keeps the events waiting for upload in one list guarded by the instance lock. The track methods
 * wrap their input in EventSnapshot or ListPayload entries stamped with the current time and add
 * them through add(). getPendingEvents hands out a copy of the list, and onUploaded removes
 * exactly what was uploaded. After shutdown(), add and addSnapshots drop new entries, while
 * removal and reads keep working.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The queue of events waiting for the next upload: tracked events, attributes, activations,
 * enrollments and applied states. Uploaded events are dropped by onUploaded.
 */
public class EventTracker {
    private final List<BaseEvent> pending = new ArrayList<>();
    private String userId;
    private boolean shutdown;

    public EventTracker(String userId) {
        this.userId = userId;
    }

    /**
     * This is the single entry point for the track methods; the shutdown check stops anything from
     * being queued after shutdown().
     */
    private synchronized void add(BaseEvent event) {
        if (shutdown) {
            return;
        }
        pending.add(event);
    }

    /**
     * Turns each record into an Entry, in the records' order; an empty list gives an empty entry
     * list.
     */
    private static List<Entry> entriesFor(List<TestRecord> records) {
        List<Entry> entries = new ArrayList<>();
        for (TestRecord record : records) {
            entries.add(new Entry(record));
        }
        return entries;
    }

    public void trackEvent(String name, EventSource source, Map<String, Object> properties) {
        add(new EventSnapshot(System.currentTimeMillis(), name, source, properties, getUserId()));
    }

    public void trackAttributes(String name, Map<String, Object> attributes) {
        add(new EventSnapshot(System.currentTimeMillis(), name, null, attributes, getUserId()));
    }

    public void trackActivation(TestRecord record) {
        add(new ListPayload(System.currentTimeMillis(), record.getExperimentId(), entriesFor(Collections.singletonList(record))));
    }

    public void trackEnrollments(Set<Long> experimentIds, List<TestRecord> records) {
        // The count of experiment ids goes where trackActivation passes the experiment id and
        // trackStateApplied passes the version.
        add(new ListPayload(System.currentTimeMillis(), experimentIds.size(), entriesFor(records)));
    }

    public void trackStateApplied(int version, Set<Long> experimentIds, List<TestRecord> records) {
        add(new ListPayload(System.currentTimeMillis(), version, entriesFor(records)));
    }

    public synchronized void addSnapshots(List<EventSnapshot> snapshots) {
        if (shutdown) {
            return;
        }
        pending.addAll(snapshots);
    }

    public synchronized void removeSnapshots(List<EventSnapshot> snapshots) {
        pending.removeAll(snapshots);
    }

    public synchronized List<BaseEvent> getPendingEvents() {
        // Returns a copy, so the caller can iterate while new events are added; onUploaded later
        // removes the listed events.
        return new ArrayList<>(pending);
    }

    public synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    /**
     * The events were handed to the uploader (sent, or kept on disk until sent): drop them from the queue.
     */
    public synchronized void onUploaded(List<BaseEvent> events, HttpURLConnection response) {
        // removeAll leaves the events added since getPendingEvents was called in the queue for the
        // next upload.
        pending.removeAll(events);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void shutdown() {
        shutdown = true;
    }
}
