package com.apptimize;

/**
 * Reads the parts of an ApptimizeVar for the runtime, the registry and the editor link.
 */
final class VariableFormatter {
    private VariableFormatter() {
    }

    static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    // The key the variable's value is looked up by in the experiment snapshot.
    static String getKey(ApptimizeVar<?> var) {
        return VariableLeaf.composeKey("", var.qualifier, var.name);
    }

    static <T> Class<T> getType(ApptimizeVar<T> var) {
        return var.type;
    }

    // The declared type of a container variable; null for a plain one.
    static String getDeclaredType(ApptimizeVar<?> var) {
        return var.declaredType;
    }

    static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    static String getQualifier(ApptimizeVar<?> var) {
        return var.qualifier;
    }

    // The value sent to the editor: the default declared in code.
    static Object getEditorValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    // The type name sent to the editor.
    static String getTypeName(ApptimizeVar<?> var) {
        return var.type.getSimpleName();
    }
}
