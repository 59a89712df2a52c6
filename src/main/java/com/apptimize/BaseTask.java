package com.apptimize;

/**
 * Base of the SDK's small tasks: a Runnable that can be posted to handlers, views and executors.
 */
public abstract class BaseTask implements Runnable {
    static boolean active = false;
    static boolean flag = false;
    static boolean trackInvocations = false;
    static boolean checkFlag = false;
    static boolean toggle = false;
    static boolean countRuns = false;

    @Override
    public abstract void run();
}
