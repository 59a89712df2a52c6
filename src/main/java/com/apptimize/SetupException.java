package com.apptimize;

/**
 * Thrown when the setup properties are rejected.
 */
public class SetupException extends Exception {
    private static final long serialVersionUID = 1L;

    public SetupException(String message) {
        super(message);
    }
}
