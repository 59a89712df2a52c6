package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The type Test error loader.
 */
final class TestErrorLoader extends NamedValueLoader<RuntimeException> {

    final ApptimizeTest test;
    final ApptimizeOptions options;
    final String testName;

    /**
     * Instantiates a new Test error loader.
     *
     * @param test the test
     * @param name the name
     * @param options the options
     */
    TestErrorLoader(final ApptimizeTest test, final String name, final ApptimizeOptions options) {
        this.test = test;
        testName = name;
        this.options = options;
    }

    /**
     * Load runtime exception.
     *
     * @return the runtime exception
     */
    @Override
    public RuntimeException load() {

        final AtomicReference<RuntimeException> valueRef = new AtomicReference<RuntimeException>(null);

        MainThreadExecutor.execute(new ErrorFetchTask(this, valueRef));

        return valueRef.get();
    }

}
