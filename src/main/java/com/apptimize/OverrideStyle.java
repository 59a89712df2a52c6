package com.apptimize;

/**
 * A code-block variant: the name of the method of the ApptimizeTest to run.
 */
public class OverrideStyle extends NamedStyle {

    private final String methodName;

    /**
     * @param value the variable's value; null means the method name
     */
    public OverrideStyle(String name, String methodName, boolean usesDefault, Long id, Object value) {
        super(name, String.class, value != null ? value : methodName, usesDefault, id);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
