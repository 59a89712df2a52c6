/*
 * Handles editor-session messages on the main looper by wrapping each one in a MessageDispatchTask
 * that is given this handler. Because handleMessage is overridden, the base Handler behaviour is
 * reachable only through superHandleMessage.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the editor session: runs each message through {@link MessageDispatchTask}.
 */
class EditorMessageHandler extends Handler {
    static final String TAG = EditorMessageHandler.class.getSimpleName();

    final EventHandler eventHandler;

    EditorMessageHandler(EventHandler eventHandler) {
        super(Looper.getMainLooper());
        this.eventHandler = eventHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        MainThreadPoster.run(TAG, new MessageDispatchTask(this, msg));
    }

    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
