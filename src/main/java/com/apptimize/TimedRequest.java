package com.apptimize;

/**
 * Product of TimedBuilder2.
 */
public class TimedRequest extends RuntimeFlags {

    public TimedRequest(TimedBuilder2<?> builder) {
    }
}
