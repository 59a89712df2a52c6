package com.apptimize;

/**
 * Runs the wrapped task of a {@link PostToMainRunnable} inline on its tracker, on the UI thread.
 */
class PostCallback extends BaseTask {
    final PostToMainRunnable owner;

    PostCallback(PostToMainRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tracker.runInline(owner.runnable);
    }
}
