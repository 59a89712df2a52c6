package com.apptimize;

/**
 * Operators of an audience condition (FilterCondition). toString() is the name written to JSON.
 */
public enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES_REGEX,
    NOT_MATCHES_REGEX,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    MATCHES_MAP,
    IN_LIST,
    NOT_IN_LIST,
    INTERSECTS,
    AND,
    OR,
    NOT,
    IS_UNKNOWN,
    IS_KNOWN,
    IS_NULL,
    IS_NOT_NULL,
    HAS_VALUE,
    HAS_NO_VALUE,
    IS_KNOWN_OPERATOR,
    IS_UNKNOWN_OPERATOR,
    UNKNOWN;

    /**
     * Returns the operator whose toString() equals the text, or UNKNOWN.
     */
    public static Operator fromString(String text) {
        for (Operator op : values()) {
            if (op.toString().equals(text)) {
                return op;
            }
        }
        return UNKNOWN;
    }
}
