/*
 * Self-typed builder: each setter stores one value and returns self(), so setters of subclasses
 * chain without casts, and build wraps this builder in a new TimedRequest.
 */
package com.apptimize;

public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>> extends BaseBuilder<T, TimedRequest> {

    private long timeout;
    private long delay2;
    private long interval2;

    public TimedRequestBuilder(ClientContext context) {
        super(context);
    }

    public T setDelay2(long delay2) {
        this.delay2 = delay2;
        return self();
    }

    public T setInterval2(long interval) {
        this.interval2 = interval;
        return self();
    }

    public T setTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }


    @Override
    public TimedRequest build() {
        return new TimedRequest(this);
    }
}
