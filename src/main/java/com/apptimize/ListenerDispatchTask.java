/*
 * Wraps an experiments-processed listener. When run, it passes an ExperimentsListenerNotifier
 * built from this task to MainThreadExecutor.execute.
 */
package com.apptimize;

final class ListenerDispatchTask extends BaseTask
{
    final Apptimize.OnExperimentsProcessedListener listener;

    ListenerDispatchTask(Apptimize.OnExperimentsProcessedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        MainThreadExecutor.execute(new ExperimentsListenerNotifier(this));
    }
}
