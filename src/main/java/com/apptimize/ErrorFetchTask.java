package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the loader's code-block test through the runtime (baseline() when the runtime is not set up)
 * and keeps the RuntimeException the variant threw.
 */
final class ErrorFetchTask extends BaseTask {
    private final TestErrorLoader loader;
    private final AtomicReference<RuntimeException> valueRef;

    ErrorFetchTask(TestErrorLoader loader, AtomicReference<RuntimeException> valueRef) {
        this.loader = loader;
        this.valueRef = valueRef;
    }

    @Override
    public void run() {
        ApptimizeRuntime runtime = Apptimize.runtime;
        if (runtime != null) {
            valueRef.set(runtime.runTest(loader.testName, loader.test));
            return;
        }
        try {
            loader.test.baseline();
        } catch (RuntimeException e) {
            valueRef.set(e);
        }
    }
}
