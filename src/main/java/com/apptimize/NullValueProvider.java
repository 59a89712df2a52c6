package com.apptimize;

/**
 * Value provider that always returns null.
 */
public class NullValueProvider implements ValueProvider {

    @Override
    public Object getValue(final String action) {
        return null;
    }

}
