/*
 * Concrete view builder whose public self() returns this, so inherited setters chain.
 */
package com.apptimize;

public class DefaultViewBuilder extends ViewBuilder<DefaultViewBuilder> {

    protected DefaultViewBuilder(ClientContext config) {
        super(config);
    }

    @Override
    public DefaultViewBuilder self() {
        return this;
    }

}
