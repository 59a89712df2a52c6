/*
 * Flags product of a ResultBuilder; its constructor ignores the builder.
 */
package com.apptimize;

/**
 * Product of ResultBuilder.
 */
public class ResultRuntimeFlags extends RuntimeFlags {

    public ResultRuntimeFlags(ResultBuilder<?> builder) {
    }
}
