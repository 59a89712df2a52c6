/*
 * A task whose run does nothing; the Flags reference is only stored.
 */
package com.apptimize;

class NoOpRunnable extends BaseTask {
    final Flags flags;

    NoOpRunnable(Flags flags) {
        this.flags = flags;
    }

    @Override
    public void run() {
    }
}
