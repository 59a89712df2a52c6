/*
 * Hands out the group and option maps only as copies made under the lock. Startup callbacks are
 * queued until the adapter's first session entry runs them. After that, newly added callbacks run
 * at once on the caller's thread.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the experiment groups and their options. Startup callbacks run once, when the first session is entered.
 */
public class GroupStore {
    private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
    private final Map<String, Object> options = new HashMap<String, Object>();
    private final List<BaseTask> startupCallbacks = new ArrayList<BaseTask>();
    private boolean started;

    public void addStartupCallback(BaseTask callback) {
        // The started check happens under the lock, but the callback runs after the lock is
        // released, so the monitor is never held during a callback.
        synchronized (this) {
            if (!started) {
                startupCallbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    public SessionListener getAdapter() {
        return new SessionListener() {
            @Override
            public void onEnter(Session session, BaseTask task) {
                // Every session entry calls this, but only the first one runs anything.
                runStartupCallbacks();
            }

            @Override
            public void onExit(Session session, BaseTask task) {
            }
        };
    }

    private void runStartupCallbacks() {
        List<BaseTask> callbacks;
        synchronized (this) {
            if (started) {
                return;
            }
            // Started is set before the callbacks run, so a callback added meanwhile runs
            // immediately and is not queued.
            started = true;
            callbacks = new ArrayList<BaseTask>(startupCallbacks);
            startupCallbacks.clear();
        }
        for (BaseTask callback : callbacks) {
            callback.run();
        }
    }

    public synchronized Map<String, Object> getOptions() {
        return new HashMap<String, Object>(options);
    }

    /**
     * The copy is shallow: the inner sets are the same objects as the stored ones.
     */
    public synchronized Map<String, Set<String>> getGroups() {
        return new HashMap<String, Set<String>>(groups);
    }
}
