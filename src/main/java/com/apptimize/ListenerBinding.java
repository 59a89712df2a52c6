package com.apptimize;

import android.app.Activity;

/**
 * Connects the editor link while the app is in the foreground: the first resumed activity (or the start of a
 * session) clears the dispatcher's {@code ready} (paused) flag, which connects; going to the background (or the
 * end of the session) sets it again, which disconnects, and goes back to queueing messages until the editor asks
 * for immediate sending again.
 * <p>
 * Registered through {@link MessageDispatcher#attachTo(Listenable)}, or directly with the foreground tracker
 * ({@code ForegroundObserver.addListener}).
 */
class ListenerBinding implements ActivityListener, SessionListener {
    final MessageDispatcher dispatcher;

    ListenerBinding(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onActivityAttached(Activity activity) {
        dispatcher.setReady(false);
    }

    @Override
    public void onStop() {
        dispatcher.setSuspended(false);
        dispatcher.setReady(true);
    }

    @Override
    public void onEnter(Session session, BaseTask task) {
        onActivityAttached(null);
    }

    @Override
    public void onExit(Session session, BaseTask task) {
        onStop();
    }
}
