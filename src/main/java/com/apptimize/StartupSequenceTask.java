package com.apptimize;

class StartupSequenceTask extends BaseTask {
    final EventDispatcher2 eventDispatcher;

    StartupSequenceTask(EventDispatcher2 eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    @Override
    public void run() {
        int count = EventDispatcher2.runCount;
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
            EventDispatcher2.runCount = ++count;
        }
    }
}
