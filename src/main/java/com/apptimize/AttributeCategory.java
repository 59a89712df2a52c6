/*
 * Fixes which scopes each category covers and their order; AttributeStore.getByCategory merges in
 * this order, so for USER a USER_TARGETING value beats a USER_PROFILE one.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Groups of attribute scopes that are read together.
 */
public enum AttributeCategory {
    CUSTOM(AttributeScope.CUSTOM, AttributeScope.SUPPLIED),
    USER(AttributeScope.USER_PROFILE, AttributeScope.USER_COHORT, AttributeScope.USER_SEGMENT, AttributeScope.USER_TARGETING),
    INTERNAL(AttributeScope.INTERNAL, AttributeScope.TEST_VERSIONS);

    private final List<AttributeScope> scopes;

    AttributeCategory(AttributeScope... scopes) {
        // Read-only view over the varargs array.
        this.scopes = Collections.unmodifiableList(Arrays.asList(scopes));
    }

    public List<AttributeScope> getScopes() {
        return scopes;
    }
}
