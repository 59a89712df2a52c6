package com.apptimize;

/**
 * Something to report when a changed view appears or goes: a kind (attach or detach) and a value.
 */
public class ActionEntry {
    private final String kind;
    private final Object value;

    public ActionEntry(String kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public String getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }
}
