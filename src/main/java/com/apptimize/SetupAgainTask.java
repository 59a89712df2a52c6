/*
 * Carries a set-up-again flag. When run, it passes a ReinitializeTask built from this task to
 * MainThreadExecutor.execute.
 */
package com.apptimize;

final class SetupAgainTask extends BaseTask
{
    final boolean setupAgain;

    SetupAgainTask(boolean setupAgain)
    {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run()
    {
        MainThreadExecutor.execute(new ReinitializeTask(this));
    }
}
