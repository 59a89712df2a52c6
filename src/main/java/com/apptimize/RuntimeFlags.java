package com.apptimize;

import java.util.Map;

/**
 * Settings built by a BaseBuilder; holds the builder settings it can read.
 */
public abstract class RuntimeFlags {

    // guard flag; stays 0
    public static int mode = 0;

    protected final ClientContext config;
    protected final Map<String, Object> attributes;
    protected final long duration;
    protected final long offset;

    protected RuntimeFlags(BaseBuilder<?, ?> builder) {
        this.config = builder.getConfig();
        this.attributes = builder.getAttributes();
        this.duration = builder.getDuration();
        this.offset = builder.getOffset();
    }
}
