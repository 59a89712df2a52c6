/*
 * Second stage of ActivityPostRunnable: at run time it reads the owner's scheduler and stored
 * activity and passes the activity to processActivity.
 */
package com.apptimize;

class ActivityRetryRunnable extends BaseTask {
    final ActivityPostRunnable owner;

    ActivityRetryRunnable(ActivityPostRunnable activityPostRunnable) {
        this.owner = activityPostRunnable;
    }

    @Override
    public void run() {
        this.owner.tracker.processActivity(this.owner.expectedActivity);
    }
}
