/*
 * The object TimedRequestBuilder.build returns; its constructor reads nothing from the builder.
 */
package com.apptimize;

/**
 * Product of TimedRequestBuilder.
 */
public class TimedRequest extends RuntimeFlags {

    public TimedRequest(TimedRequestBuilder<?> builder) {
    }
}
