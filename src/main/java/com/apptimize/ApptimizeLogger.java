/*
 * Routes the SDK's log calls to logcat and to the QA log file. Each public method fixes a level
 * and two flags and then calls log. Forced messages skip both the level check and the kill-switch
 * controller's veto. Unforced ones are dropped when below level or when the controller blocks
 * them. Silent messages still reach logcat but not the file, and print picks the logcat call that
 * matches the level.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

/**
 * The SDK's logger. Messages below {@link #level} are dropped unless forced; while the kill switch
 * is on, the controller prints unforced messages with its own prefix instead. Messages that are not
 * silent also go to the QA log file.
 */
public final class ApptimizeLogger {

    /** Least level printed without forcing. */
    static volatile LogLevel level = LogLevel.INFO;

    /** Flag read by FileLogger; stays 0. */
    static int checkLevel = 0;

    /**
     * No instances; every entry point is static.
     */
    private ApptimizeLogger() {
    }

    /**
     * In the methods below, Forced variants ignore level and the controller, Silent variants skip
     * the QA file, and WithThrowable variants add the stack trace.
     */
    public static void logDebug(String tag, String msg) {
        log(LogLevel.DEBUG, false, false, tag, msg, null);
    }

    public static void logDebugForced(String tag, String msg) {
        log(LogLevel.DEBUG, true, false, tag, msg, null);
    }

    public static void logDebugSilent(String tag, String msg) {
        log(LogLevel.DEBUG, false, true, tag, msg, null);
    }

    public static void logDebugSilentWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.DEBUG, false, true, tag, msg, t);
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.DEBUG, false, false, tag, msg, t);
    }

    public static void logError(String tag, String msg) {
        log(LogLevel.ERROR, false, false, tag, msg, null);
    }

    public static void logErrorForced(String tag, String msg) {
        log(LogLevel.ERROR, true, false, tag, msg, null);
    }

    public static void logErrorForcedSilentWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.ERROR, true, true, tag, msg, t);
    }

    public static void logErrorForcedWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.ERROR, true, false, tag, msg, t);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.ERROR, false, false, tag, msg, t);
    }

    public static void logInfo(String tag, String msg) {
        log(LogLevel.INFO, false, false, tag, msg, null);
    }

    public static void logInfoForced(String tag, String msg) {
        log(LogLevel.INFO, true, false, tag, msg, null);
    }

    public static void logInfoForcedSilent(String tag, String msg) {
        log(LogLevel.INFO, true, true, tag, msg, null);
    }

    public static void logInfoSilent(String tag, String msg) {
        log(LogLevel.INFO, false, true, tag, msg, null);
    }

    public static void logInfoSilentWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.INFO, false, true, tag, msg, t);
    }

    public static void logInfoWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.INFO, false, false, tag, msg, t);
    }

    public static void logVerboseForced(String tag, String msg) {
        log(LogLevel.VERBOSE, true, false, tag, msg, null);
    }

    public static void logWarning(String tag, String msg) {
        log(LogLevel.WARNING, false, false, tag, msg, null);
    }

    public static void logWarningForced(String tag, String msg) {
        log(LogLevel.WARNING, true, false, tag, msg, null);
    }

    public static void logWarningForcedSilent(String tag, String msg) {
        log(LogLevel.WARNING, true, true, tag, msg, null);
    }

    public static void logWarningForcedWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.WARNING, true, false, tag, msg, t);
    }

    public static void logWarningSilent(String tag, String msg) {
        log(LogLevel.WARNING, false, true, tag, msg, null);
    }

    public static void logWarningSilentWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.WARNING, false, true, tag, msg, t);
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable t) {
        log(LogLevel.WARNING, false, false, tag, msg, t);
    }

    /**
     * Levels are compared by enum order, so the check relies on LogLevel listing VERBOSE through
     * ERROR in that order.
     */
    private static void log(LogLevel logLevel, boolean forced, boolean silent, String tag, String msg, Throwable t) {
        if (!forced) {
            // With level WARNING (ordinal 3), logInfo (INFO, ordinal 2) returns here while
            // logInfoForced still prints; VERBOSE is the only setting that lets every level
            // through.
            if (logLevel.ordinal() < level.ordinal()) {
                return;
            }
            // Read once into a local because the static field may change on another thread; until
            // the controller exists, nothing is blocked.
            SessionConfigCache controller = Apptimize.controller;
            if (controller != null && controller.isCallBlocked(logLevel, tag, msg)) {
                return;
            }
        }
        // Reached by every forced message and by every unforced one that passed both checks.
        print(logLevel, tag, msg, t);
        if (!silent) {
            // A null msg concatenates as "null" here, unlike in print, which turns it into an
            // empty string; the stack trace is appended after a space.
            FileLogger.logEvent(tag + " " + msg + (t != null ? " " + Log.getStackTraceString(t) : ""));
        }
    }

    private static void print(LogLevel logLevel, String tag, String msg, Throwable t) {
        // Android's Log accepts a null throwable, so the same calls serve both the plain and the
        // WithThrowable paths.
        String text = msg == null ? "" : msg;
        switch (logLevel) {
            case VERBOSE:
                Log.v(tag, text, t);
                break;
            case DEBUG:
                Log.d(tag, text, t);
                break;
            case INFO:
                Log.i(tag, text, t);
                break;
            case WARNING:
                Log.w(tag, text, t);
                break;
            // ERROR lands here, as would any level added after WARNING.
            default:
                Log.e(tag, text, t);
                break;
        }
    }
}
