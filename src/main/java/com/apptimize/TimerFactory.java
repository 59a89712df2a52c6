/*
 * Makes a new LifecycleTimer for each given task.
 */
package com.apptimize;

/**
 * Creates {@link LifecycleTimer}s.
 */
public class TimerFactory {
    public LifecycleTimer createTimer(BaseTask task) {
        return new LifecycleTimer(task);
    }
}
