package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a store's handlers: the SETTINGS_EVENT ones when the store starts, the STORE_EVENT ones after it changed.
 */
public class Dispatcher {
    static final int SETTINGS_EVENT = 0;
    static final int STORE_EVENT = 1;

    private final ExperimentStore store;
    private final Registry registry;
    private final AppConfig2 settings;
    private final List<BaseTask> registered = new ArrayList<>();
    private volatile boolean stopped;

    public Dispatcher(ExperimentStore store, Registry registry, AppConfig2 settings) {
        this.store = store;
        this.registry = registry;
        this.settings = settings;
    }

    public synchronized void register(int event, BaseTask handler) {
        registry.add(event, handler);
        registered.add(handler);
    }

    public void start() {
        fire(SETTINGS_EVENT);
    }

    public void dispatch() {
        fire(STORE_EVENT);
    }

    public synchronized void shutdown() {
        stopped = true;
        for (BaseTask handler : registered) {
            registry.remove(handler);
        }
        registered.clear();
    }

    private void fire(int event) {
        if (stopped) {
            return;
        }
        for (BaseTask handler : registry.get(event)) {
            handler.run();
        }
    }
}
