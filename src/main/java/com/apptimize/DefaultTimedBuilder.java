/*
 * Concrete timed builder whose self() returns this, so inherited setters return
 * DefaultTimedBuilder.
 */
package com.apptimize;

class DefaultTimedBuilder extends TimedBuilder<DefaultTimedBuilder> {

    protected DefaultTimedBuilder(ClientContext config) {
        super(config);
    }

    @Override
    protected DefaultTimedBuilder self() {
        return this;
    }

}
