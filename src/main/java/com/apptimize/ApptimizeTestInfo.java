package com.apptimize;

import java.util.Date;

/**
 * What the app can read about one enrolled test.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String testIdentifier;
    private final String variantIdentifier;
    private final String enrolledVariantName;
    private final Long testId;
    private final Date testEnrolledDate;
    private final Date testParticipatedDate;
    private final boolean participated;
    private final long enrolledVariantId;
    private final int cycle;
    private final Integer participationPhase;
    private final String customerUserId;
    private final String anonymousUserId;

    public ApptimizeTestInfo(String testName, String testIdentifier, String variantIdentifier, String enrolledVariantName,
                             Long testId, Date testEnrolledDate, Date testParticipatedDate, boolean participated,
                             long enrolledVariantId, int cycle, Integer participationPhase,
                             String customerUserId, String anonymousUserId) {
        this.testName = testName;
        this.testIdentifier = testIdentifier;
        this.variantIdentifier = variantIdentifier;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testEnrolledDate = testEnrolledDate;
        this.testParticipatedDate = testParticipatedDate;
        this.participated = participated;
        this.enrolledVariantId = enrolledVariantId;
        this.cycle = cycle;
        this.participationPhase = participationPhase;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestIdentifier() {
        return testIdentifier;
    }

    public String getVariantIdentifier() {
        return variantIdentifier;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public boolean userHasParticipated() {
        return participated;
    }

    public long getEnrolledVariantId() {
        return enrolledVariantId;
    }

}
