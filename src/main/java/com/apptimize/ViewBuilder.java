package com.apptimize;

/**
 * Builder variant with no fields of its own; build() passes the whole builder to the
 * ViewRuntimeFlags constructor.
 */
public abstract class ViewBuilder<T extends ViewBuilder<T>> extends BaseBuilder<T, ViewRuntimeFlags> {
    public ViewBuilder(ClientContext config) {
        super(config);
    }

    @Override
    public ViewRuntimeFlags build() {
        return new ViewRuntimeFlags(this);
    }

}
