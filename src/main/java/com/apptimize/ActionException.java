package com.apptimize;

/**
 * A view property could not be read or written.
 */
public class ActionException extends Exception {
    public ActionException(String message) {
        super(message);
    }

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
