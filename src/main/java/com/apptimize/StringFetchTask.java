package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the user id the runtime holds into the loader's reference.
 */
final class StringFetchTask extends BaseTask {
    private final AtomicReference<String> valueRef;

    StringFetchTask(StringVariableLoader loader, AtomicReference<String> valueRef) {
        this.valueRef = valueRef;
    }

    @Override
    public void run() {
        ApptimizeRuntime runtime = Apptimize.runtime;
        if (runtime == null) {
            return;
        }
        valueRef.set(runtime.getSessionId());
    }
}
