package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handlers of store events, a list per event so that every handler of an event runs.
 */
public class Registry {
    private final Map<Integer, List<BaseTask>> handlers = new HashMap<>();

    public synchronized void add(int event, BaseTask handler) {
        List<BaseTask> list = handlers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(event, list);
        }
        list.add(handler);
    }

    public synchronized List<BaseTask> get(int event) {
        List<BaseTask> list = handlers.get(event);
        return list == null ? new ArrayList<BaseTask>() : new ArrayList<>(list);
    }
}
