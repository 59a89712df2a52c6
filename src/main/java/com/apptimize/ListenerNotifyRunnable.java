/*
 * Applies the tracker's current style set to the roots returned by getRoots, in iteration order,
 * and reaches the tracker through the ApplyStylesRunnable that queued this task.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifyRunnable extends BaseTask {
    final ApplyStylesRunnable owner;

    ListenerNotifyRunnable(ApplyStylesRunnable applyStylesRunnable) {
        this.owner = applyStylesRunnable;
    }

    @Override
    public void run() {
        Iterator<CacheValue> it = this.owner.tracker.getRoots().iterator();
        while (it.hasNext()) {
            it.next().apply(this.owner.tracker.styleSet);
            if (ActivityTracker.flowFlag) {
                return;
            }
        }
    }
}
