package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One view change of a variant: the views it targets (a path of {@link AttributeMap}s from the
 * activity down to the view, one per level, as {@link ViewOptions#getBindings()} gives it), the
 * name of the property to set, the value in stored form, and the key reported when the change
 * is shown (see {@link EventForwarder#setKey}).
 */
public class EntryItem {
    private final List<AttributeMap> selector;
    private final String property;
    private final Object value;
    private final Object key;

    public EntryItem(List<AttributeMap> selector, String property, Object value, Object key) {
        this.selector = Collections.unmodifiableList(new ArrayList<AttributeMap>(selector));
        this.property = property;
        this.value = value;
        this.key = key;
    }

    public List<AttributeMap> getSelector() {
        return selector;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public Object getKey() {
        return key;
    }
}
