/*
 * Copies the builder's limit once at construction, so later builder changes do not affect it.
 */
package com.apptimize;

/**
 * Product of LimitedBuilder.
 */
public class LimitedRuntimeFlags extends RuntimeFlags {

    private final int limit;

    public LimitedRuntimeFlags(LimitedBuilder<?> builder) {
        this.limit = builder.getLimit();
    }

    public int getLimit() {
        return limit;
    }
}
