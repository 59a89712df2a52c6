/*
 * Fetches the clipboard's primary clip on this thread and stores it in the shared reference; if
 * there is no clipboard service or the read throws, the reference keeps whatever it held before.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the clipboard's primary clip on its own thread into the given reference.
 */
class ClipDataReaderThread extends Thread {
    private static final String TAG = ClipDataReaderThread.class.getSimpleName();
    private final Context context;
    private final AtomicReference<ClipData> result;

    ClipDataReaderThread(Context context, AtomicReference<ClipData> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            ClipboardManager clipboardManager = context.getSystemService(ClipboardManager.class);
            if (clipboardManager != null) {
                result.set(clipboardManager.getPrimaryClip());
            }
        } catch (SecurityException | NullPointerException e) {
            ApptimizeLogger.logDebugSilentWithThrowable(TAG, e.getClass().getSimpleName(), e);
        }
    }
}
