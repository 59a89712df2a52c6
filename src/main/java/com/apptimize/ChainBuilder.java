package com.apptimize;

/**
 * Builder base of SimpleBuilder; builds ResultRuntimeFlags.
 */
public abstract class ChainBuilder<T extends ChainBuilder<T>> extends ResultBuilder<T> {

    public ChainBuilder(ClientContext config) {
        super(config);
    }
}
