/*
 * Builder variant with no fields of its own; build() wraps the whole builder in a
 * ResultRuntimeFlags.
 */
package com.apptimize;

public abstract class ResultBuilder<T extends ResultBuilder<T>> extends BaseBuilder<T, ResultRuntimeFlags> {
    public ResultBuilder(ClientContext config) {
        super(config);
    }

    @Override
    public ResultRuntimeFlags build() {
        return new ResultRuntimeFlags(this);
    }
}
