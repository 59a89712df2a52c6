/*
 * Builds an integer ApptimizeVar from the loader's name and default and registers it. It then asks
 * the runtime for its value and copies a non-null answer into the shared AtomicInteger.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads an integer variable through the runtime into the loader's reference.
 */
final class IntegerFetchTask extends BaseTask {
    private final IntegerVariableLoader loader;
    private final AtomicInteger valueRef;

    IntegerFetchTask(IntegerVariableLoader loader, AtomicInteger valueRef) {
        this.loader = loader;
        this.valueRef = valueRef;
    }

    @Override
    public void run() {
        ApptimizeRuntime runtime = Apptimize.runtime;
        // Without a runtime, the reference keeps whatever value it already held.
        if (runtime == null) {
            return;
        }
        ApptimizeVar<Integer> var = new ApptimizeVar<Integer>(loader.varName, null, Integer.valueOf(loader.defaultValue), Integer.class, null);
        VariableRegistry.register(var);
        Integer value = runtime.getVariable(var);
        // A null answer also leaves the reference unchanged.
        if (value != null) {
            valueRef.set(value.intValue());
        }
    }
}
