/*
 * Runnable task that, when executed, makes its ActionRunner reapply styles.
 */
package com.apptimize;

class ActionTask extends BaseTask {
    final ActionRunner actionRunner;

    ActionTask(ActionRunner actionRunner) {
        this.actionRunner = actionRunner;
    }

    @Override
    public void run() {
        actionRunner.reapplyStyles();
    }
}
