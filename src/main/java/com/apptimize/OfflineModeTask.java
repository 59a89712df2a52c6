/*
 * Carries an offline flag. When run, it schedules an OfflineWorker built from this task through
 * MainThreadExecutor.schedule.
 */
package com.apptimize;

final class OfflineModeTask extends BaseTask
{
    final boolean offline;

    OfflineModeTask(boolean offline)
    {
        this.offline = offline;
    }

    @Override
    public void run()
    {
        MainThreadExecutor.schedule(new OfflineWorker(this));
    }
}
