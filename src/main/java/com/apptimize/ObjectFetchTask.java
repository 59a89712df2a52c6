/*
 * Copies the runtime's current value of the loader's variable into the reference given at
 * construction.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the loader's variable through the runtime into the loader's reference.
 */
final class ObjectFetchTask extends BaseTask {
    private final ObjectVariableLoader loader;
    private final AtomicReference<Object> valueRef;

    ObjectFetchTask(ObjectVariableLoader loader, AtomicReference<Object> valueRef) {
        this.loader = loader;
        this.valueRef = valueRef;
    }

    @Override
    public void run() {
        ApptimizeRuntime runtime = Apptimize.runtime;
        // Before the runtime exists the reference is left untouched, so it keeps whatever it held.
        if (runtime == null) {
            return;
        }
        valueRef.set(runtime.getVariable(loader.apptimizeVar));
    }
}
