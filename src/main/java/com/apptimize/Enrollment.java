/*
 * Holds one variant's identifying data and its child rules as an immutable node of the rule tree.
 * Visitors reach it through accept, and the rule tree's walkers use its children to find the
 * variant's targeting and assignments.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One variant of one experiment. Its children hold the variant's targeting (ExperimentConfig bucket ranges,
 * AudienceRule audiences) and what it assigns (variables, visual changes).
 */
public class Enrollment implements Rule {

    private final long experimentId;
    private final long variantId;
    private final int version;
    private final String testName;
    private final String variantName;
    private final String testIdentifier;
    private final String variantIdentifier;
    /**
     * Boxed, so it may be null.
     */
    private final Long participationTime;
    private final List<Rule> children;

    public Enrollment(long experimentId, long variantId, int version, String testName, String variantName,
                      String testIdentifier, String variantIdentifier, Long participationTime, List<Rule> children) {
        this.experimentId = experimentId;
        this.variantId = variantId;
        this.version = version;
        this.testName = testName;
        this.variantName = variantName;
        this.testIdentifier = testIdentifier;
        this.variantIdentifier = variantIdentifier;
        this.participationTime = participationTime;
        // The children are copied and then wrapped, so later changes to the caller's list do not
        // reach this node, and the list that getChildren returns cannot be modified.
        this.children = Collections.unmodifiableList(new ArrayList<Rule>(children));
    }

    /**
     * Returns the id boxed as a Long, unlike getVariantId; getId returns the same value.
     */
    public Long getExperimentId() {
        return experimentId;
    }

    public long getVariantId() {
        return variantId;
    }

    /**
     * @return the experiment's version, -1 when it has none
     */
    public int getVersion() {
        return version;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getTestIdentifier() {
        return testIdentifier;
    }

    public String getVariantIdentifier() {
        return variantIdentifier;
    }

    public Long getParticipationTime() {
        return participationTime;
    }

    /**
     * getId, getName and getLabel are aliases for the experiment id, the test name and the variant
     * name.
     */
    public Long getId() {
        return experimentId;
    }

    public String getName() {
        return testName;
    }

    public String getLabel() {
        return variantName;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        // Returns whatever the visitor's visitEnrollment answers, which decides whether a walker
        // descends into the children.
        return visitor.visitEnrollment(this);
    }

    @Override
    public List<Rule> getChildren() {
        return children;
    }
}
