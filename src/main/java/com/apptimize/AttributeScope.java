package com.apptimize;

/**
 * The scopes the attribute store keeps a separate map for.
 */
public enum AttributeScope {
    CUSTOM,
    INTERNAL,
    SUPPLIED,
    TEST_VERSIONS,
    USER_PROFILE,
    USER_COHORT,
    USER_SEGMENT,
    USER_TARGETING
}
