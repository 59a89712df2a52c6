/*
 * Concrete sampling builder; self() returns this, so inherited setters chain as
 * DefaultSamplingBuilder.
 */
package com.apptimize;

class DefaultSamplingBuilder extends SamplingBuilder<DefaultSamplingBuilder> {

    protected DefaultSamplingBuilder(ClientContext config) {
        super(config);
    }

    @Override
    protected DefaultSamplingBuilder self() {
        return this;
    }

}
