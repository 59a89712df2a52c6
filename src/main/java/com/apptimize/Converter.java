package com.apptimize;

/**
 * The kind of value a view property holds.
 */
public enum Converter {
    INTEGER,
    BOOLEAN,
    TEXT,
    IMAGE
}
