package com.apptimize;

/**
 * Receives the problems the SDK reports (an {@link ErrorCode} and an optional detail) and logs them
 * (also to the QA log).
 */
public class ApptimizeErrorHandler {
    private static final String TAG = ApptimizeErrorHandler.class.getSimpleName();

    public void report(ErrorCode code) {
        report(code, null);
    }

    public void report(ErrorCode code, Object detail) {
        if (detail instanceof Throwable) {
            ApptimizeLogger.logWarningWithThrowable(TAG, String.valueOf(code), (Throwable) detail);
        } else {
            ApptimizeLogger.logWarning(TAG, code + (detail != null ? " " + detail : ""));
        }
    }
}
