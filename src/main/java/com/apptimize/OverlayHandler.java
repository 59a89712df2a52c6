/*
 * Main-looper handler whose handleMessage routes every message through OverlayMessageTask via
 * MainThreadPoster.run, so a throw is logged instead of reaching the looper.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the editor overlay: runs each message through {@link OverlayMessageTask}.
 */
class OverlayHandler extends Handler {
    static final String TAG = OverlayHandler.class.getSimpleName();

    final EventHandler eventHandler;

    OverlayHandler(EventHandler eventHandler) {
        super(Looper.getMainLooper());
        this.eventHandler = eventHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        MainThreadPoster.run(TAG, new OverlayMessageTask(this, msg));
    }

    /**
     * Lets the task fall back to Handler's own handleMessage, which the override otherwise hides.
     */
    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
