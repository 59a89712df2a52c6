/*
 * Concrete record builder whose self() returns this, closing the generic setter chain.
 */
package com.apptimize;

class DefaultRecordBuilder extends RecordBuilder<DefaultRecordBuilder> {

    protected DefaultRecordBuilder(ClientContext config) {
        super(config);
    }

    @Override
    protected DefaultRecordBuilder self() {
        return this;
    }

}
