/*
 * Defines typed dynamic variables. Each factory builds a variable with its name, default and value
 * class, with no qualifier or declared type, and returns whatever VariableRegistry.register gives
 * back, while value() asks ObjectVariableLoader for the current value.
 */
package com.apptimize;

/**
 * A dynamic variable: a name, a default value and its type. value() gives the enrolled variant's value, else the default.
 *
 * @param <T> the type of the value
 */
public class ApptimizeVar<T> {
    final String name;
    final String qualifier;
    final T defaultValue;
    final Class<T> type;
    final String declaredType;

    /**
     * Package-private, so apps can obtain variables only through the static factories.
     */
    ApptimizeVar(String name, String qualifier, T defaultValue, Class<T> type, String declaredType) {
        this.name = name;
        this.qualifier = qualifier;
        this.defaultValue = defaultValue;
        this.type = type;
        this.declaredType = declaredType;
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return VariableRegistry.register(new ApptimizeVar<String>(name, null, defaultValue, String.class, null));
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return VariableRegistry.register(new ApptimizeVar<Integer>(name, null, defaultValue, Integer.class, null));
    }

    public static ApptimizeVar<Double> createDouble(String name, Double defaultValue) {
        return VariableRegistry.register(new ApptimizeVar<Double>(name, null, defaultValue, Double.class, null));
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return VariableRegistry.register(new ApptimizeVar<Boolean>(name, null, defaultValue, Boolean.class, null));
    }

    @SuppressWarnings("unchecked")
    public T value() {
        // The cast is unchecked because of erasure: if the loader returns an object of another
        // type, the ClassCastException surfaces where the caller uses the result, not here.
        return (T) new ObjectVariableLoader(defaultValue, this, null).load();
    }
}
