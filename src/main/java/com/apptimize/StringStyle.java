package com.apptimize;

/**
 * A variable that also carries the string the app declared for it.
 */
public class StringStyle extends NamedStyle {

    private final String stringValue;

    public StringStyle(String name, Class<?> type, Object value, boolean usesDefault, Long id, String stringValue) {
        super(name, type, value, usesDefault, id);
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
