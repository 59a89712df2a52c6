package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The type Object variable loader.
 */
final class ObjectVariableLoader extends NamedValueLoader {

    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;
    final Object defaultValue;

    /**
     * Instantiates a new Object variable loader.
     *
     * @param defaultValue the default value
     * @param apptimizeVar the variable
     * @param options the options
     */
    ObjectVariableLoader(final Object defaultValue, final ApptimizeVar apptimizeVar, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    /**
     * Load object.
     *
     * @return the object
     */
    @Override
    public Object load() {

        final AtomicReference<Object> valueRef = new AtomicReference<Object>(defaultValue);

        MainThreadExecutor.execute(new ObjectFetchTask(this, valueRef));

        return valueRef.get();
    }

}
