package com.apptimize;

/**
 * Hears what the bound views report: the keys of the view changes shown, and the values of
 * their attach/detach actions. Nothing in this SDK part reads them, so they are not kept.
 */
public class EventForwarder {
    public void setKey(Object key) {
    }

    public void setDuration(Object value) {
    }
}
