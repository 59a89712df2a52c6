package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type Integer variable loader.
 */
final class IntegerVariableLoader extends NamedValueLoader<Integer> {

    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    /**
     * Instantiates a new Integer variable loader.
     *
     * @param defaultValue the default value
     * @param name the name of the variable to load
     * @param options the Apptimize options
     */
    IntegerVariableLoader(final int defaultValue, final String name, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = name;
        this.options = options;
    }

    @Override
    public Integer load() {

        final AtomicInteger valueRef = new AtomicInteger(defaultValue);

        MainThreadExecutor.execute(new IntegerFetchTask(this, valueRef));

        return valueRef.get();
    }

}
