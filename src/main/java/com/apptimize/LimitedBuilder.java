/*
 * Adds an int limit to the shared builder settings and builds LimitedRuntimeFlags by passing the
 * whole builder to its constructor.
 */
package com.apptimize;

public abstract class LimitedBuilder<T extends LimitedBuilder<T>> extends BaseBuilder<T, LimitedRuntimeFlags> {

    /**
     * Stays 0 until setLimit is called.
     */
    private int limit;

    public LimitedBuilder(ClientContext config) {
        super(config);
    }

    public T setLimit(int limit) {
        this.limit = limit;
        return self();
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public LimitedRuntimeFlags build() {
        return new LimitedRuntimeFlags(this);
    }
}
