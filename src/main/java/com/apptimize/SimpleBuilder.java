/*
 * Concrete ChainBuilder whose self() returns this, so chained calls keep the SimpleBuilder type.
 */
package com.apptimize;

class SimpleBuilder extends ChainBuilder<SimpleBuilder> {
    protected SimpleBuilder(ClientContext context) {
        super(context);
    }


    @Override
    protected SimpleBuilder self() {
        return this;
    }
}
