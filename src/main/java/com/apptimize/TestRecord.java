package com.apptimize;

/**
 * The experiment, variant and version of one enrolled test, as reported to the event tracker.
 */
public class TestRecord {
    private final long experimentId;
    private final long variantId;
    private final long version;

    public TestRecord(long experimentId, long variantId, long version) {
        this.experimentId = experimentId;
        this.variantId = variantId;
        this.version = version;
    }

    public long getExperimentId() {
        return experimentId;
    }

    public long getVariantId() {
        return variantId;
    }

    public long getVersion() {
        return version;
    }
}
