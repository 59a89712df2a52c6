/*
 * Generic builder, typed by its own subclass so that setters chain, which builds a
 * ValueStringAttribute from its own state.
 */
package com.apptimize;

public abstract class PayloadBuilder<T extends PayloadBuilder<T>> extends BaseBuilder<T, ValueStringAttribute> {

    private String name2;

    public PayloadBuilder(ClientContext context) {
        super(context);
    }

    public T setName2(String name2) {
        this.name2 = name2;
        return self();
    }


    @Override
    public ValueStringAttribute build() {
        return new ValueStringAttribute(this);
    }
}
