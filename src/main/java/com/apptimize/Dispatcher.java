package com.apptimize;

/**
 * Runs a store's handlers: the SETTINGS_EVENT ones when the store starts, the STORE_EVENT ones after it changed.
 */
public class Dispatcher {
    static final int SETTINGS_EVENT = 0;
    static final int STORE_EVENT = 1;

    private final Registry registry;
    private volatile boolean stopped;

    public Dispatcher(ExperimentStore store, Registry registry, SdkServices settings) {
        this.registry = registry;
    }

    public void register(int event, BaseTask handler) {
        registry.add(event, handler);
    }

    public void start() {
        fire(SETTINGS_EVENT);
    }

    public void dispatch() {
        fire(STORE_EVENT);
    }

    public void shutdown() {
        stopped = true;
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
