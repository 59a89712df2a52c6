/*
 * Starts one background HandlerThread when first needed and quits it on request. Both steps lock
 * the Worker instance, so start and stop from any threads run one at a time, and repeating either
 * does nothing.
 */
package com.apptimize;

import android.os.HandlerThread;

/**
 * A background looper thread of the SDK, started and stopped through its runner.
 */
public class Worker {
    private static final String TAG = Worker.class.getSimpleName();
    private HandlerThread thread;

    private final Startable runner = new Startable() {
        @Override
        public void start() {
            synchronized (Worker.this) {
                // A second start while a thread runs reuses it.
                if (thread == null) {
                    thread = new HandlerThread(TAG);
                    thread.start();
                }
            }
        }

        @Override
        public void stop() {
            synchronized (Worker.this) {
                if (thread != null) {
                    // quitSafely lets messages already due finish first; clearing the field lets a
                    // later start create a fresh thread.
                    thread.quitSafely();
                    thread = null;
                }
            }
        }
    };

    public Startable getRunner() {
        return runner;
    }

    public void stop() {
        runner.stop();
    }
}
