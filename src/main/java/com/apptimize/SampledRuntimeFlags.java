/*
 * Flags product of a SamplingBuilder; its constructor ignores the builder.
 */
package com.apptimize;

/**
 * Product of SamplingBuilder.
 */
public class SampledRuntimeFlags extends RuntimeFlags {

    public SampledRuntimeFlags(SamplingBuilder<?> builder) {
    }
}
