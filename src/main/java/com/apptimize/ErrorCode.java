package com.apptimize;

/**
 * Codes of the problems the SDK reports to its error handler.
 */
public enum ErrorCode {
    BOOTSTRAP_NOT_LOADED,
    DEBUG_CERTIFICATE,
    DELEGATE_ON_CONTAINER,
    DUPLICATE_NAME,
    JSON_ERROR,
    POLLING_STALLED,
    VARIABLE_MISMATCH,
    CRASH_DETECTED,
    SDK_DISABLED
}
