/*
 * Builds a Double variable from the loader's name and default, registers it, and stores what the
 * runtime returns for it in the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a double variable through the runtime into the loader's reference.
 */
final class DoubleFetchTask extends BaseTask {
    private final DoubleVariableLoader loader;
    private final AtomicReference<Double> valueRef;

    DoubleFetchTask(DoubleVariableLoader loader, AtomicReference<Double> valueRef) {
        this.loader = loader;
        this.valueRef = valueRef;
    }

    @Override
    public void run() {
        ApptimizeRuntime runtime = Apptimize.runtime;
        // With no runtime the reference is left untouched, so the caller keeps whatever it held
        // before.
        if (runtime == null) {
            return;
        }
        ApptimizeVar<Double> var = new ApptimizeVar<Double>(loader.varName, null, Double.valueOf(loader.defaultValue), Double.class, null);
        VariableRegistry.register(var);
        valueRef.set(runtime.getVariable(var));
    }
}
