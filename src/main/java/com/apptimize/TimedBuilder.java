/*
 * Adds start and end times to the shared builder settings and builds TimedRuntimeFlags from the
 * whole builder. Both times stay 0 until their setters run.
 */
package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends BaseBuilder<T, TimedRuntimeFlags> {

    private long startTime;
    private long endTime;

    public TimedBuilder(ClientContext config) {
        super(config);
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    @Override
    public TimedRuntimeFlags build() {
        return new TimedRuntimeFlags(this);
    }
}
