package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The editor link: a socket to the address {@code uri} ("host:port" given as {@code tcp://host:port}; the schemes
 * {@code ssl} and {@code wss} use TLS).
 * <p>
 * Framing: each message is one JSON object as UTF-8 text followed by a newline ({@code '\n'}), both ways. JSON
 * texts written by org.json contain no raw newline. Nothing else is exchanged: no handshake.
 * <p>
 * Sends are batched: {@link #enqueue(JSONObject)} keeps the message and arms {@link #timer} (5 ms) through
 * {@link StateTimerTask}, which then calls {@link #send()}. Messages wait while the connection is being opened and
 * are dropped when there is no connection.
 */
class Transport {
    static final String TAG = Transport.class.getSimpleName();

    final String uri;
    final SettingsSource settings;
    final TransportListener listener;

    TransportState state = TransportState.IDLE;
    final LifecycleTimer timer;
    private final Startable sendTrigger;

    private NetworkClient client;
    private boolean online = false;
    private final List<JSONObject> outbox = new ArrayList<JSONObject>();

    Transport(String uri, SettingsSource settings, TransportListener listener, SdkServices config) {
        this.uri = uri;
        this.settings = settings;
        this.listener = listener;
        this.sendTrigger = new StateTimerTask(this);
        this.timer = config.getTimerFactory().createTimer(new SendTimerTask(sendTrigger));
    }

    /**
     * Connects, unless connected or connecting, or there is no address.
     */
    synchronized void connect() {
        if (client != null || uri == null || uri.length() == 0) {
            return;
        }
        URI address;
        try {
            address = new URI(uri.contains("://") ? uri : "tcp://" + uri);
        } catch (URISyntaxException e) {
            ApptimizeLogger.logWarningSilentWithThrowable(TAG, "Bad editor address", e);
            return;
        }
        Link link = new Link();
        client = new NetworkClient(address, settings.connectTimeoutMillis, link);
        link.client = client;
        client.start();
    }

    /**
     * Disconnects and drops unsent messages.
     */
    synchronized void disconnect() {
        if (client == null) {
            return;
        }
        NetworkClient closing = client;
        drop();
        closing.close();
    }

    /**
     * Drops the connection and connects again.
     */
    synchronized void reconnect() {
        disconnect();
        connect();
    }

    /**
     * @return whether the connection is open
     */
    synchronized boolean isOnline() {
        return online;
    }

    /**
     * @return the editor address
     */
    String getUri() {
        return uri;
    }

    /**
     * Sends a message soon, if connected or connecting.
     */
    synchronized void enqueue(JSONObject message) {
        if (client == null) {
            return;
        }
        outbox.add(message);
        scheduleSend();
    }

    private void scheduleSend() {
        if (online && state == TransportState.IDLE && !outbox.isEmpty()) {
            state = TransportState.SCHEDULED;
            sendTrigger.start();
        }
    }

    /**
     * Writes the waiting messages; called by {@link StateTimerTask} holding this lock.
     */
    void send() {
        if (client != null) {
            for (JSONObject message : outbox) {
                client.send(message);
            }
        }
        outbox.clear();
        state = TransportState.IDLE;
    }

    /**
     * The timer fired with no send scheduled: schedule one if messages wait.
     */
    void onIdle() {
        scheduleSend();
    }

    private void drop() {
        client = null;
        online = false;
        outbox.clear();
        state = TransportState.IDLE;
    }

    /**
     * Runs the send trigger when the timer fires.
     */
    private static final class SendTimerTask extends BaseTask {
        private final Startable trigger;

        SendTimerTask(Startable trigger) {
            this.trigger = trigger;
        }

        @Override
        public void run() {
            trigger.stop();
        }
    }

    /**
     * Events of one connection; those of a connection that was dropped are ignored.
     */
    private final class Link implements NetworkClient.Callback {
        NetworkClient client;

        @Override
        public void onOpen() {
            synchronized (Transport.this) {
                if (Transport.this.client != client) {
                    return;
                }
                online = true;
                scheduleSend();
            }
        }

        @Override
        public void onMessage(JSONObject message) {
            synchronized (Transport.this) {
                if (Transport.this.client != client) {
                    return;
                }
            }
            listener.onMessage(message);
        }

        @Override
        public void onFailure(int code, String reason) {
            ApptimizeLogger.logDebugSilent(TAG, "Editor link closed: " + reason);
            lost();
        }

        @Override
        public void onError(Exception e) {
            ApptimizeLogger.logDebugSilentWithThrowable(TAG, "Editor link failed", e);
            lost();
        }

        private void lost() {
            synchronized (Transport.this) {
                if (Transport.this.client == client) {
                    drop();
                }
            }
            client.close();
        }
    }
}
