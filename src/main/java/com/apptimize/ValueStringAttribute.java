/*
 * The object built from a PayloadBuilder; its constructor ignores the builder.
 */
package com.apptimize;

/**
 * Product of PayloadBuilder.
 */
public class ValueStringAttribute extends RuntimeFlags {

    public ValueStringAttribute(PayloadBuilder<?> builder) {
    }
}
