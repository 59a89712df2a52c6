package com.apptimize;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One socket connection of the editor link. Frames are UTF-8 JSON texts, one per line (see {@link Transport}).
 * {@link NetworkTask} runs {@link #connect()} on the client's reader thread; writes and the close run in order on
 * its writer thread ({@link SocketWriteRunnable}, {@link CloseSocketRunnable}).
 */
class NetworkClient {
    static final String TAG = NetworkClient.class.getSimpleName();

    /**
     * Receives the events of one connection.
     */
    interface Callback {
        void onOpen();

        void onMessage(JSONObject message);

        void onFailure(int code, String reason);

        void onError(Exception e);
    }

    final Object lock = new Object();
    Socket socket;
    final Callback callback;
    final Callback listener;

    private final URI uri;
    private final int connectTimeoutMillis;
    private final ExecutorService writer;
    private boolean closed = false;

    NetworkClient(URI uri, int connectTimeoutMillis, Callback callback) {
        this.uri = uri;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.callback = callback;
        this.listener = callback;
        this.writer = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Connects and reads on a new thread.
     */
    void start() {
        Thread reader = new Thread(new NetworkTask(this), TAG);
        reader.setDaemon(true);
        reader.start();
    }

    private boolean isSecure() {
        String scheme = uri.getScheme();
        return "wss".equalsIgnoreCase(scheme) || "ssl".equalsIgnoreCase(scheme);
    }

    /**
     * Opens the socket, then reads one message per line until the stream ends.
     */
    void connect() throws IOException {
        int port = uri.getPort();
        if (port < 0) {
            port = isSecure() ? 443 : 80;
        }
        Socket opened = isSecure() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        opened.connect(new InetSocketAddress(uri.getHost(), port), connectTimeoutMillis);
        if (opened instanceof SSLSocket) {
            ((SSLSocket) opened).startHandshake();
        }
        synchronized (lock) {
            if (closed) {
                opened.close();
                return;
            }
            socket = opened;
        }
        callback.onOpen();

        BufferedReader in = new BufferedReader(new InputStreamReader(opened.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isEmpty()) {
                continue;
            }
            JSONObject message;
            try {
                message = new JSONObject(line);
            } catch (JSONException e) {
                ApptimizeLogger.logWarningSilentWithThrowable(TAG, "Skipping a frame that is not a JSON object", e);
                continue;
            }
            callback.onMessage(message);
        }
        throw new EOFException();
    }

    /**
     * Queues one message for writing.
     */
    void send(JSONObject message) {
        byte[] frame = (message.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        writer.execute(new SocketWriteRunnable(this, frame));
    }

    /**
     * Closes the socket after the writes queued before.
     */
    void close() {
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
        }
        writer.execute(new CloseSocketRunnable(this));
        writer.shutdown();
    }
}
