/*
 * A final task with an empty run, usable wherever a BaseTask is required.
 */
package com.apptimize;

final class NoOpTask extends BaseTask {
    NoOpTask() {
    }

    @Override
    public void run() {
    }
}
