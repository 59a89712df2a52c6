package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The type Double variable loader.
 */
final class DoubleVariableLoader extends NamedValueLoader<Double> {

    final ApptimizeOptions options;
    final double defaultValue;
    final String varName;

    /**
     * Instantiates a new Double variable loader.
     *
     * @param defaultValue the default value
     * @param name the name of the variable to load
     * @param options the Apptimize options
     */
    DoubleVariableLoader(final double defaultValue, final String name, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = name;
        this.options = options;
    }

    /**
     * Load double.
     *
     * @return the double
     */
    @Override
    public Double load() {

        final AtomicReference<Double> valueRef = new AtomicReference<Double>(defaultValue);

        MainThreadExecutor.execute(new DoubleFetchTask(this, valueRef));

        return valueRef.get();
    }

}
