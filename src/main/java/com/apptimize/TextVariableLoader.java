/*
 * Loads a text value by handing a fetch task to the main-thread executor and returning the
 * reference's contents afterward.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The type Text variable loader.
 */
final class TextVariableLoader extends NamedValueLoader<String> {

    @Override
    public String load() {

        // If the task has stored nothing by the time execute returns, the result is null.
        final AtomicReference<String> valueRef = new AtomicReference<String>(null);

        MainThreadExecutor.execute(new TextFetchTask(this, valueRef));

        return valueRef.get();
    }

}
