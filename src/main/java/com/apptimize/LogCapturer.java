package com.apptimize;

/**
 * Whether QA log capture is on; SdkBootstrap turns it on when QA logs are enabled.
 */
final class LogCapturer {
    static volatile boolean enabled = false;

    private LogCapturer() {
    }
}
