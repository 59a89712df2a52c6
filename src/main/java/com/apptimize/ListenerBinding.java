package com.apptimize;

import android.app.Activity;

/**
 * Connects the editor link while the app is in the foreground: the first resumed activity clears the
 * dispatcher's {@code paused} flag, which connects; going to the background sets it again, which
 * disconnects, and goes back to queueing messages until the editor asks for immediate sending again.
 */
class ListenerBinding implements ActivityListener {
    final MessageDispatcher dispatcher;

    ListenerBinding(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onActivityAttached(Activity activity) {
        dispatcher.setPaused(false);
    }

    @Override
    public void onStop() {
        dispatcher.setSendImmediately(false);
        dispatcher.setPaused(true);
    }
}
