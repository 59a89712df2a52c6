package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the device id the runtime holds into the loader's reference.
 */
final class TextFetchTask extends BaseTask {
    private final AtomicReference<String> valueRef;

    TextFetchTask(TextVariableLoader loader, AtomicReference<String> valueRef) {
        this.valueRef = valueRef;
    }

    @Override
    public void run() {
        ApptimizeRuntime runtime = Apptimize.runtime;
        if (runtime == null) {
            return;
        }
        valueRef.set(runtime.getDeviceId());
    }
}
