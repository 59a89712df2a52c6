package com.apptimize;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Start-up plumbing of the kill switch and QA logs: turns QA log capture on, and installs the crash
 * handler that leaves a crash marker file for the next start (read by {@link SessionConfigCache}).
 */
final class SdkBootstrap {
    private static volatile boolean ready = false;
    private static volatile boolean crashHandlerInstalled = false;
    private static volatile String crashMarkerPath;

    private SdkBootstrap() {
    }

    /**
     * Sets up QA logging: when enabled, log capture is turned on and the file logger writes to the
     * app's files directory. Always succeeds.
     */
    static boolean initQaLogging(Context context, SdkServices config, boolean enableQaLogs,
                                 String crashMarkerPath, String logPath) {
        if (!enableQaLogs) {
            return true;
        }
        LogCapturer.enabled = true;
        FileLogger.init(config, context.getApplicationContext());
        FileLogger.enable();
        return true;
    }

    /** Marks the bootstrap ready: start-up got past QA logging. */
    static void markReady() {
        ready = true;
    }

    /**
     * Installs, once, an uncaught-exception handler that writes a crash marker to
     * {@code crashMarkerPath} and then hands the exception to the previous handler.
     */
    static synchronized void installCrashHandler(SdkServices config, Context context, String crashMarkerPath, String logPath) {
        SdkBootstrap.crashMarkerPath = crashMarkerPath;
        if (crashHandlerInstalled) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            writeCrashMarker(throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        crashHandlerInstalled = true;
    }

    /** Whether the crash handler is installed. */
    static boolean isCrashHandlerInstalled() {
        return crashHandlerInstalled;
    }

    /** Whether start-up got past QA logging (the caller, looking up the current activity, ignores it). */
    static boolean isBridgeReady() {
        return ready;
    }

    /** Called after that lookup; nothing to undo. */
    static void resetBridge() {
    }

    private static void writeCrashMarker(Throwable throwable) {
        try (FileOutputStream out = new FileOutputStream(crashMarkerPath)) {
            out.write(String.valueOf(throwable).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // nothing more can be done while the process is crashing
        }
    }
}
