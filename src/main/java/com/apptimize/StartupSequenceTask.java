package com.apptimize;

class StartupSequenceTask extends BaseTask {
    final AnalyticsCapture eventDispatcher;

    StartupSequenceTask(AnalyticsCapture eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    @Override
    public void run() {
        int count = AnalyticsCapture.runCount;
        eventDispatcher.prepare();
        eventDispatcher.createEventHandlers();
        eventDispatcher.hookEventHandlers();
        eventDispatcher.createIdHandlers();
        eventDispatcher.hookIdHandlers();
        eventDispatcher.createViewHandlers();
        eventDispatcher.hookViewHandlers();
        eventDispatcher.hookViewTargetHandler();
        eventDispatcher.logHookCount();
        eventDispatcher.complete();
        if (BaseTask.countRuns) {
            AnalyticsCapture.runCount = ++count;
        }
    }
}
