package com.apptimize;

/**
 * Product of LimitedBuilder.
 */
public class LimitedRuntimeFlags extends RuntimeFlags {

    public LimitedRuntimeFlags(LimitedBuilder<?> builder) {
    }
}
