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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TestRecord)) {
            return false;
        }
        TestRecord other = (TestRecord) o;
        return experimentId == other.experimentId && variantId == other.variantId && version == other.version;
    }

    @Override
    public int hashCode() {
        return (int) (experimentId * 31 + variantId * 17 + version);
    }

    @Override
    public String toString() {
        return experimentId + "/" + variantId + "/" + version;
    }
}
