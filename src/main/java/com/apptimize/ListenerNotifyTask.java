/*
 * Relays an enrollment-change listener to the main thread by submitting a ListenerAssignTask built
 * around this task.
 */
package com.apptimize;

final class ListenerNotifyTask extends BaseTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;

    ListenerNotifyTask(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MainThreadExecutor.submit(new ListenerAssignTask(this));
    }
}
