/*
 * Loads a string by handing a fetch task to the main-thread executor and returning whatever the
 * shared reference holds afterward.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The type String variable loader.
 */
final class StringVariableLoader extends NamedValueLoader<String> {

    @Override
    public String load() {

        // If the task has stored nothing by the time execute returns, the result is null.
        final AtomicReference<String> valueRef = new AtomicReference<String>(null);

        MainThreadExecutor.execute(new StringFetchTask(this, valueRef));

        return valueRef.get();
    }

}
