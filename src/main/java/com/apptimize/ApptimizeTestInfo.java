/*
 * An immutable, read-only view of one test enrollment that the app receives through the SDK's
 * listener callbacks.
 */
package com.apptimize;

import java.util.Date;

/**
 * What the app can read about one enrolled test.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String enrolledVariantName;
    private final boolean participated;
    private final long enrolledVariantId;

    /**
     * Only the test name, variant name, participation flag and variant id are stored; the getters
     * below return exactly those four.
     */
    public ApptimizeTestInfo(String testName, String testIdentifier, String variantIdentifier, String enrolledVariantName,
                             Long testId, Date testEnrolledDate, Date testParticipatedDate, boolean participated,
                             long enrolledVariantId, int cycle, Integer participationPhase,
                             String customerUserId, String anonymousUserId) {
        this.testName = testName;
        this.enrolledVariantName = enrolledVariantName;
        this.participated = participated;
        this.enrolledVariantId = enrolledVariantId;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    /**
     * Returns the flag passed to the constructor as participated; it is not recomputed from the
     * dates.
     */
    public boolean userHasParticipated() {
        return participated;
    }

    public long getEnrolledVariantId() {
        return enrolledVariantId;
    }
}
