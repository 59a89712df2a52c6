package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects what the bound views report: the keys of the view changes shown, and the values of
 * their attach/detach actions, for whoever tracks participation.
 */
public class EventForwarder {
    private final Set<Object> keys = new LinkedHashSet<Object>();
    private final List<Object> durations = new ArrayList<Object>();

    public synchronized void setKey(Object key) {
        keys.add(key);
    }

    public synchronized void setDuration(Object value) {
        durations.add(value);
    }

}
