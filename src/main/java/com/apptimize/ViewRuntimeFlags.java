/*
 * RuntimeFlags subtype made from a ViewBuilder.
 */
package com.apptimize;

/**
 * Product of ViewBuilder.
 */
public class ViewRuntimeFlags extends RuntimeFlags {

    public ViewRuntimeFlags(ViewBuilder<?> builder) {
    }
}
