package com.apptimize;

final class ShutdownTask extends BaseTask
{
    ShutdownTask()
    {
    }

    @Override
    public void run()
    {
        if (Apptimize.worker != null)
        {
            Apptimize.worker.stop();
        }

        if (Apptimize.runtime != null)
        {
            if (Apptimize.runtime.getVariantController() != null)
            {
                Apptimize.runtime.getVariantController().shutdown();
            }

            MessageDispatcher messageDispatcher = Apptimize.runtime.getMessageDispatcher();
            if (messageDispatcher != null)
            {
                messageDispatcher.close();
            }

            EventSink eventSink = Apptimize.runtime.getEventSink();
            if (eventSink != null)
            {
                eventSink.stop();
            }
        }
    }
}
