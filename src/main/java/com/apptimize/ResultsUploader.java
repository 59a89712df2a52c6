/*
 * Schedules and performs result uploads on one daemon thread. onDataChanged and requestUpload
 * queue a call to the attached ExperimentManager's uploadPendingData, which then calls upload with
 * the data to send. upload turns that data into one JSON document with buildDocument and hands it
 * to the DiskCache. When the cache does not take the document, upload posts it directly. At most
 * one upload waits at a time, and schedule does nothing until attach has set a manager or after
 * shutdown.
 */
package com.apptimize;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The uploader: schedules ExperimentManager.uploadPendingData() after data changed, and posts one JSON document
 * (experiments, state, metrics, attributes, pending events) to the experiment server's result address.
 * Documents wait on disk (diskCache) until the server accepted them.
 */
public class ResultsUploader {
    private static final String LOG_TAG = ResultsUploader.class.getSimpleName();
    /**
     * Milliseconds, used when the constructor is given null.
     */
    static final long DEFAULT_FLUSH_INTERVAL = 3000;

    final DiskCache diskCache;
    private final URI resultUri;
    private final long flushInterval;
    private final ScheduledExecutorService executor;
    /**
     * manager, pendingUpload and shutdown are read and written only under this object's lock.
     */
    private ExperimentManager manager;
    private ScheduledFuture<?> pendingUpload;
    private boolean shutdown;

    /**
     * @param resultUrl the experiment server's result address (from the client settings); null: nothing is uploaded
     * @param flushIntervalMillis delay of an upload after a change, and period of the retries of what waits on disk;
     *                            null for the default
     */
    public ResultsUploader(Context context, SdkServices config, String resultUrl, Long flushIntervalMillis) {
        this.flushInterval = flushIntervalMillis == null ? DEFAULT_FLUSH_INTERVAL : flushIntervalMillis;
        // The daemon thread does not keep the process alive. The same thread runs scheduled
        // uploads, the DiskCache's work and the periodic check task.
        this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, LOG_TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        this.diskCache = new DiskCache(context, executor);
        this.resultUri = parse(resultUrl);

        if (resultUri != null) {
            // The current address is passed as the only one the cache should keep.
            diskCache.keepOnly(Collections.singleton(resultUri));
            // An interval of zero or less turns off the periodic task; otherwise its first run
            // waits one interval.
            if (flushInterval > 0) {
                executor.scheduleWithFixedDelay(new EnvironmentCheckTask(this, config), flushInterval, flushInterval, TimeUnit.MILLISECONDS);
            }
        }
    }

    private static URI parse(String url) {
        // A null or empty address turns uploading off, and a malformed one is logged and does the
        // same.
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, url, e);
            return null;
        }
    }

    public URI getResultUri() {
        return resultUri;
    }

    public synchronized void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    /**
     * Data changed: upload after the flush interval.
     */
    public void onDataChanged() {
        // A negative interval is clamped to 0, meaning an immediate upload.
        schedule(Math.max(flushInterval, 0));
    }

    /**
     * Upload now.
     */
    public void requestUpload() {
        schedule(0);
    }

    private synchronized void schedule(long delayMillis) {
        if (shutdown || manager == null) {
            return;
        }
        // The earlier upload wins if it fires no later than the new delay. For example, with 1200
        // ms left, onDataChanged (3000 ms) keeps it, while requestUpload (0 ms) cancels it and
        // queues one at 0.
        if (pendingUpload != null && !pendingUpload.isDone()) {
            if (pendingUpload.getDelay(TimeUnit.MILLISECONDS) <= delayMillis) {
                return;
            }
            // cancel(false) does not interrupt an upload that is already running.
            pendingUpload.cancel(false);
        }
        // The manager is captured now, so a later attach does not change the target of this queued
        // task.
        final ExperimentManager target = manager;
        pendingUpload = executor.schedule(new Runnable() {
            @Override
            public void run() {
                target.uploadPendingData();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Posts the document. Returns the connection once the document was accepted or waits on disk to be posted again,
     * null if it could not be sent nor kept (the caller keeps the data then).
     */
    public HttpURLConnection upload(List experiments, ExperimentState state, ExperimentVariants metrics, Map attributes,
                                    Map attributeMap, long uploadedSequence, List events, ExperimentSnapshot snapshot) {
        if (resultUri == null) {
            ApptimizeLogger.logWarning(LOG_TAG, LOG_TAG);
            return null;
        }

        String document;
        try {
            document = buildDocument(experiments, state, metrics, attributes, attributeMap, uploadedSequence, events, snapshot).toString();
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, LOG_TAG, e);
            return null;
        }

        // When the cache does not keep the document, it is posted once and the connection is
        // returned only if accepted; otherwise null tells the caller to keep its data. When kept,
        // up to BATCH_SIZE waiting documents are posted.
        if (!diskCache.add(resultUri, document)) {
            HttpURLConnection connection = DiskCache.post(resultUri, document);
            return connection != null && DiskCache.isAccepted(connection) ? connection : null;
        }

        return diskCache.uploadBatch(resultUri, DiskCache.BATCH_SIZE);
    }

    public synchronized void shutdown() {
        // The flag stops schedule from queueing more uploads, and the waiting one is cancelled
        // without interrupting a running one.
        shutdown = true;
        if (pendingUpload != null) {
            pendingUpload.cancel(false);
        }
        executor.shutdown();
    }

    static JSONObject buildDocument(List experiments, ExperimentState state, ExperimentVariants metrics, Map attributes,
                                    Map attributeMap, long uploadedSequence, List events, ExperimentSnapshot snapshot) throws JSONException {
        JSONObject json = new JSONObject();

        JSONArray experimentsJson = new JSONArray();
        for (Object experiment : experiments) {
            experimentsJson.put(experimentToJson(experiment));
        }
        json.put("experiments", experimentsJson);

        JSONObject stateJson = new JSONObject();
        stateJson.put("version", toJsonValue(state.getVersion()));
        // The state's payload must be a ResponseParser, or this cast throws ClassCastException.
        ResponseParser payload = (ResponseParser) state.getPayload();
        stateJson.put("revision", payload.getRevision());
        JSONArray enrolled = new JSONArray();
        // the experiments the engine enrolled the user in (the state's own ids are the forced ones)
        Set<Long> enrolledIds = snapshot != null ? snapshot.getEnrolledExperiments() : state.getEnrolledIds();
        for (Long id : enrolledIds) {
            // findEnrollment prefers the variant the engine selected. An id with no matching
            // enrollment is sent with its experimentId alone.
            Enrollment enrollment = payload.findEnrollment(id);
            if (enrollment != null) {
                enrolled.put(experimentToJson(enrollment));
            } else {
                enrolled.put(new JSONObject().put("experimentId", id));
            }
        }
        stateJson.put("enrolled", enrolled);
        json.put("state", stateJson);

        JSONObject metricsJson = new JSONObject();
        // The sequence already uploaded goes next to the metrics' current version, so the server
        // can tell which part is new.
        metricsJson.put("uploadedSequence", uploadedSequence);
        metricsJson.put("sequence", metrics.getVersion());
        JSONArray variants = new JSONArray();
        for (SnapshotData data : metrics.getVariantsById().values()) {
            variants.put(data.toJson());
        }
        metricsJson.put("variants", variants);
        JSONArray list = new JSONArray();
        for (SnapshotData data : metrics.getVariantList()) {
            list.put(data.toJson());
        }
        metricsJson.put("list", list);
        json.put("metrics", metricsJson);

        json.put("attributes", toJsonValue(attributes));
        json.put("attributeMap", toJsonValue(attributeMap));

        JSONArray eventsJson = new JSONArray();
        for (Object event : events) {
            // Every event must be a BaseEvent; any other object throws ClassCastException here.
            eventsJson.put(((BaseEvent) event).toJson());
        }
        json.put("events", eventsJson);
        // The timestamp records when the document was built, not when it is posted; a document
        // that waits on disk keeps its old time.
        json.put("timestamp", System.currentTimeMillis());

        return json;
    }

    private static Object experimentToJson(Object experiment) throws JSONException {
        // An enrollment is sent as a summary of five fields; an ExperimentConfig uses its own
        // JSON, and anything else goes through toJsonValue.
        if (experiment instanceof Enrollment) {
            Enrollment enrollment = (Enrollment) experiment;
            JSONObject json = new JSONObject();
            json.put("experimentId", toJsonValue(enrollment.getExperimentId()));
            json.put("variantId", enrollment.getVariantId());
            json.put("version", enrollment.getVersion());
            json.put("testName", toJsonValue(enrollment.getTestName()));
            json.put("variantName", toJsonValue(enrollment.getVariantName()));
            return json;
        }
        if (experiment instanceof ExperimentConfig) {
            return ((ExperimentConfig) experiment).toJson();
        }
        return toJsonValue(experiment);
    }

    /**
     * A plain value (maps, collections, numbers, strings, booleans, enums) as a JSON value.
     */
    static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        // JSON values, strings, booleans and numbers pass through unchanged.
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings, so two keys with the same text, such as Integer 1 and "1",
                // collide and the later entry overwrites the earlier.
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object item : (Collection<?>) value) {
                json.put(toJsonValue(item));
            }
            return json;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        // Any other object is sent as its toString text.
        return String.valueOf(value);
    }
}
