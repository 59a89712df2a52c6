package com.apptimize;

/**
 * A variable value a payload assigns (listed by ResponseParser.getVariableAssignments()).
 */
public class VariableAssignment {

    private final Long id;
    private final String name;
    private final Class<?> type;
    private final Object value;

    public VariableAssignment(Long id, String name, Class<?> type, Object value) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * @return the variable's id, or null when it has none
     */
    public Long getId() {
        return id;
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
}
