/*
 * The object built from a TimedBuilder; its constructor reads nothing from it.
 */
package com.apptimize;

/**
 * Product of TimedBuilder.
 */
public class TimedRuntimeFlags extends RuntimeFlags {

    public TimedRuntimeFlags(TimedBuilder<?> builder) {
    }
}
