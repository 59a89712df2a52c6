/*
 * Stops the worker and the watchdog. If a runtime exists, it then shuts down the runtime's
 * service, closes its data store and stops its engine state.
 */
package com.apptimize;

final class ShutdownTask extends BaseTask
{
    ShutdownTask()
    {
    }

    @Override
    public void run()
    {
        // Each reference here is null-checked, so a missing worker, runtime, service, data store
        // or engine state is skipped rather than dereferenced.
        if (Apptimize.worker != null)
        {
            Apptimize.worker.stop();
        }
        WatchdogManager.stopRunning();

        if (Apptimize.runtime != null)
        {
            if (Apptimize.runtime.getService() != null)
            {
                Apptimize.runtime.getService().shutdown();
            }

            MessageDispatcher messageDispatcher = Apptimize.runtime.getDataStore();
            if (messageDispatcher != null)
            {
                messageDispatcher.close();
            }

            EventSink eventSink = Apptimize.runtime.getEngineState();
            if (eventSink != null)
            {
                eventSink.stop();
            }
        }
    }
}
