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
        eventDispatcher.configure();
        eventDispatcher.register();
        eventDispatcher.connect();
        eventDispatcher.restore();
        eventDispatcher.apply();
        eventDispatcher.sync();
        eventDispatcher.notifyListeners();
        eventDispatcher.schedule();
        eventDispatcher.complete();
        if (BaseTask.countRuns) {
            AnalyticsCapture.runCount = ++count;
        }
    }
}
