/*
 * Holds one dynamic variable's name, type, value, default flag and id as given. addStylesTo turns
 * them into a single VariableAssignment added to the caller's list.
 */
package com.apptimize;

import java.util.List;

/**
 * A dynamic variable's value inside a variant.
 */
public class NamedStyle extends VariableLeaf {

    private final String name;
    private final Class<?> type;
    private final Object value;
    private final boolean usesDefault;
    /**
     * Boxed, so it can be null; it is passed to the assignment as is.
     */
    private final Long id;

    public NamedStyle(String name, Class<?> type, Object value, boolean usesDefault, Long id) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.usesDefault = usesDefault;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return true when the app's own default value is to be used
     */
    public boolean usesDefault() {
        return usesDefault;
    }

    public Long getId() {
        return id;
    }

    /**
     * The value is passed even when usesDefault is true, because the flag is not consulted here.
     */
    @Override
    public void addStylesTo(List styles) {
        styles.add(new VariableAssignment(id, name, type, value));
    }
}
