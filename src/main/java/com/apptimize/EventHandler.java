package com.apptimize;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Controller of an editor session, driven by {@link EditorMessageHandler} and {@link OverlayHandler} messages:
 * {@code obj} carries a JSONObject to send (update, pending), a Map such as {@link EventParams} (data) or an
 * event name (event). As the dispatcher's {@link MessageHandler} ({@code MessageDispatcher.setHandler}), it
 * answers the editor's refresh ({@link #refresh()}) with a new snapshot of the resumed activity.
 */
class EventHandler implements MessageHandler {
    static final String TAG = EventHandler.class.getSimpleName();

    /**
     * The on-screen marker that the editor session is active; this SDK part draws none.
     */
    static class Overlay {
        void show() {
        }

        void hide() {
        }
    }

    final MessageDispatcher dispatcher;
    final EventRecorder recorder;
    final Overlay overlay = new Overlay();
    boolean disabled = false;
    private final List<Message> pending = new ArrayList<Message>();

    EventHandler(MessageDispatcher dispatcher, EventRecorder recorder) {
        this.dispatcher = dispatcher;
        this.recorder = recorder;
    }

    /**
     * Starts the session: connects the link and sends what waited for it.
     */
    void handleStart(Message msg) {
        disabled = false;
        dispatcher.start();
        List<Message> waiting;
        synchronized (pending) {
            waiting = new ArrayList<Message>(pending);
            pending.clear();
        }
        for (Message message : waiting) {
            MainThreadPoster.run(TAG, new MessageForwardTask(this, message));
        }
        refreshOverlay();
    }

    void handleUpdate(Message msg) {
        if (msg.obj instanceof JSONObject) {
            dispatcher.sendMessage((JSONObject) msg.obj);
        }
    }

    void handleData(Message msg) {
        if (msg.obj instanceof Map) {
            dispatcher.queueMessage(new JSONObject((Map) msg.obj));
        }
    }

    void handleEvent(Message msg) {
        if (msg.obj instanceof String) {
            dispatcher.sendCustomEvent((String) msg.obj);
        }
    }

    /**
     * Sends a new screenshot and view tree.
     */
    void handleRefresh(Message msg) {
        recorder.capture();
    }

    /**
     * Sends the message now if the link is online, otherwise keeps it for the next start.
     */
    void handlePending(Message msg) {
        if (dispatcher.isOnline()) {
            handleUpdate(msg);
            return;
        }
        synchronized (pending) {
            pending.add(Message.obtain(msg));
        }
    }

    void resetState() {
        synchronized (pending) {
            pending.clear();
        }
        overlay.hide();
    }

    void refreshOverlay() {
        if (!disabled && dispatcher.isOnline()) {
            overlay.show();
        } else {
            overlay.hide();
        }
    }

    @Override
    public void refresh() {
        handleRefresh(null);
    }

    @Override
    public void a(JSONObject message) {
        unhandled(message);
    }

    @Override
    public void b(JSONObject message) {
        unhandled(message);
    }

    @Override
    public void c(JSONObject message) {
        unhandled(message);
    }

    @Override
    public void d(JSONObject message) {
        unhandled(message);
    }

    @Override
    public void e(JSONObject message) {
        unhandled(message);
    }

    @Override
    public void f(JSONObject message) {
        unhandled(message);
    }

    private void unhandled(JSONObject message) {
        ApptimizeLogger.logDebug(TAG, "Editor command not handled here: " + message);
    }
}
