package com.apptimize;

/**
 * Kind of value an audience condition operator works on (FilterCondition).
 */
public enum ValueType {
    SINGLE,
    LIST,
    SET,
    MAP,
    GROUP,
    LOOKUP,
    UNKNOWN
}
