/*
 * Second stage of timed initialization. It works out whether tracking is forced on and passes that
 * choice to a QA-log setup task.
 */
package com.apptimize;

class DeferredInitTask extends BaseTask {
    final TimedInitTask timedInitTask;

    DeferredInitTask(TimedInitTask timedInitTask) {
        this.timedInitTask = timedInitTask;
    }

    @Override
    public void run() {
        // Tracking counts as forced on if the global flag is set or the flag read from the parent
        // task's properties is set.
        boolean forcedOn = AppConfig.forceEnabled
                || ApptimizeRuntime.readTrackingFlag(timedInitTask.configurableProperties);
        QaLogsSetupTask qaLogsSetupTask = new QaLogsSetupTask(this, forcedOn);

        // Setup runs on the main-thread executor, not on the thread that ran this task.
        MainThreadExecutor.execute(qaLogsSetupTask);
    }
}
