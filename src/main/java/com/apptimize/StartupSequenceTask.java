/*
 * Runs the analytics capture setup in a fixed order: prepare, then create and hook the event, ID
 * and view handlers in turn, hook the view-target handler, log the hook count, and complete. Each
 * create step comes before its hook step.
 */
package com.apptimize;

class StartupSequenceTask extends BaseTask {
    final AnalyticsCapture capture;

    StartupSequenceTask(AnalyticsCapture capture) {
        this.capture = capture;
    }

    @Override
    public void run() {
        // The count is read before the steps run and written back as that value plus one.
        int count = AnalyticsCapture.runCount;
        capture.prepare();
        capture.createEventHandlers();
        capture.hookEventHandlers();
        capture.createIdHandlers();
        capture.hookIdHandlers();
        capture.createViewHandlers();
        capture.hookViewHandlers();
        capture.hookViewTargetHandler();
        capture.logHookCount();
        capture.complete();
        // The run count changes only when run counting is enabled.
        if (BaseTask.countRuns) {
            AnalyticsCapture.runCount = ++count;
        }
    }
}
