/*
 * Pairs an enrollment's experiment and variant identity with the amounts and metrics counted for
 * it, and serializes both to one JSON object whose keys fromJson reads back. createFrom keeps the
 * previous results only when the variant id is unchanged, so switching variants starts from empty
 * counts. Results guards its two maps with its own monitor, and toJson holds that monitor while
 * copying them, so a concurrent trackAmount cannot change a map mid-copy. startParticipation
 * clears the counts only on the first call, so anything counted before participation is discarded.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metrics of one enrolled experiment: which variant it is (variant) and what was counted for it (results).
 */
public class SnapshotData {
    final VariantInfo variant;
    final Results results;

    SnapshotData(VariantInfo variant, Results results) {
        this.variant = variant;
        this.results = results;
    }

    public static SnapshotData create(Enrollment enrollment) {
        return new SnapshotData(VariantInfo.of(enrollment), new Results());
    }

    /**
     * The data of an enrollment that already had data: the results carry over while the variant stays the same.
     */
    public static SnapshotData createFrom(Enrollment enrollment, SnapshotData previous) {
        VariantInfo info = VariantInfo.of(enrollment);
        // Example: previous variant 7 and new enrollment variant 7 share the same Results object,
        // not a copy; new variant 8, or no previous data, gives fresh empty results.
        if (previous == null || previous.variant.variantId != info.variantId) {
            return new SnapshotData(info, new Results());
        }
        return new SnapshotData(info, previous.results);
    }

    /**
     * The user participates from now on: the results count from the first participation.
     */
    public void startParticipation() {
        results.startParticipation();
    }

    public VariantInfo getVariant() {
        return variant;
    }

    public Results getResults() {
        return results;
    }

    public static SnapshotData fromJson(JSONObject json, SdkServices appConfig) throws JSONException {
        // testName and name fall back to null when absent; id, variantId and version are required,
        // and getLong or getInt throws JSONException if one is missing.
        VariantInfo info = new VariantInfo(json.getLong("id"), json.getLong("variantId"), json.getInt("version"),
                json.optString("testName", null), json.optString("name", null));
        Results results = new Results();
        results.read(json.optJSONObject("totals"), results.totals);
        results.read(json.optJSONObject("metrics"), results.metrics);
        // optBoolean gives false when the key is absent, so stored data without it counts as not
        // yet participated.
        results.participated = json.optBoolean("participated");
        return new SnapshotData(info, results);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", variant.id);
        json.put("variantId", variant.variantId);
        json.put("version", variant.version);
        json.put("testName", variant.testName);
        json.put("name", variant.name);
        // Locks the same monitor as the synchronized Results methods, so the three values are
        // copied as one consistent state.
        synchronized (results) {
            json.put("totals", new JSONObject(results.totals));
            json.put("metrics", new JSONObject(results.metrics));
            json.put("participated", results.participated);
        }
        return json;
    }

    /**
     * Experiment and variant of the data.
     */
    public static class VariantInfo {
        final long id;
        final long variantId;
        final int version;
        final String testName;
        final String name;

        VariantInfo(long id, long variantId, int version, String testName, String name) {
            this.id = id;
            this.variantId = variantId;
            this.version = version;
            this.testName = testName;
            this.name = name;
        }

        static VariantInfo of(Enrollment enrollment) {
            return new VariantInfo(enrollment.getExperimentId(), enrollment.getVariantId(), enrollment.getVersion(),
                    enrollment.getTestName(), enrollment.getVariantName());
        }

        public Long getId() {
            return id;
        }

        public long getVariantId() {
            return variantId;
        }

        public String getTestName() {
            return testName;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Counted amounts (added up) and recorded metric values (the latest one) by event name.
     */
    public static class Results {
        final Map<String, Double> totals = new HashMap<>();
        final Map<String, Double> metrics = new HashMap<>();

        // a null name would break toJson, and so every later upload
        public synchronized void trackAmount(String name, double value) {
            if (name == null) {
                throw new NullPointerException();
            }
            Double total = totals.get(name);
            // Sums per name: tracking 2.0 and then 3.5 under one name stores 5.5, and the first
            // value for a name is stored as it is.
            totals.put(name, total == null ? value : total + value);
        }

        public synchronized void recordMetric(String name, double value) {
            if (name == null) {
                throw new NullPointerException();
            }
            // Unlike totals, a metric keeps only its latest value: recording 4 and then 9 leaves
            // 9.
            metrics.put(name, value);
        }

        public synchronized Double getTotal(String name) {
            return totals.get(name);
        }

        public synchronized Double getMetric(String name) {
            return metrics.get(name);
        }

        boolean participated;

        synchronized void startParticipation() {
            // Only the first call clears anything; later calls keep what has been counted since
            // participation began.
            if (!participated) {
                totals.clear();
                metrics.clear();
                participated = true;
            }
        }

        public synchronized boolean hasParticipated() {
            return participated;
        }

        /**
         * Each value must be numeric, because getDouble throws JSONException otherwise, and that
         * exception propagates out of fromJson.
         */
        private void read(JSONObject json, Map<String, Double> into) throws JSONException {
            if (json == null) {
                return;
            }
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                into.put(key, json.getDouble(key));
            }
        }
    }
}
