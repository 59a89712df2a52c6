package com.apptimize;

/**
 * Thrown when a downloaded body cannot be read as JSON.
 */
class ParseFailure extends Exception {
    private static final long serialVersionUID = 1L;

    ParseFailure(Throwable cause) {
        super(cause);
    }
}
