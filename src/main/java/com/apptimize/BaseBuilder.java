/*
 * Collects a client context, a name, several long timing values and an attribute map through
 * chainable setters, and leaves each subclass to turn that state into a runtime-flags object in
 * build(). Every setter stores its argument and returns self(), so a chain such as
 * setName(...).setDelay(...) keeps the concrete builder type T and can go on to call subclass-only
 * setters.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends RuntimeFlags> implements Serializable {

    private static final long serialVersionUID = 0;

    /**
     * Fixed at construction; the other fields start at 0 or null until their setters run.
     */
    private final ClientContext config;

    private String name;

    private long delay;
    private long interval;
    private long duration;
    private long offset;
    private long deadline;

    private Map<String, Object> attributes;

    public BaseBuilder(ClientContext config) {
        this.config = config;
    }

    /**
     * Subclasses return this, which is what lets each setter hand back the concrete builder type.
     */
    protected abstract T self();

    public ClientContext getConfig() {
        return config;
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setDelay(long delay) {
        this.delay = delay;
        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;
        return self();
    }

    public T setDuration(long duration) {
        this.duration = duration;
        return self();
    }

    public T setOffset(long offset) {
        this.offset = offset;
        return self();
    }

    public T setDeadline(long deadline) {
        this.deadline = deadline;
        return self();
    }

    /**
     * Keeps the caller's map reference itself, so later changes to that map show through
     * getAttributes.
     */
    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public abstract E build();

    public long getDuration() {
        return duration;
    }

    public long getOffset() {
        return offset;
    }

}
