/*
 * Stand-in for the visual editor (test support only, not part of the SDK).
 * A small peer on 127.0.0.1 (ephemeral port) speaking the editor link's framing (see com.apptimize.Transport):
 * each message is one JSON object as UTF-8 text followed by a newline, both ways. It accepts the SDK's
 * connections, can send a JSON command to the connected SDK, and records every message that arrives, in order.
 * Its address for the SDK (the engageUri setting) is getEngageUri(), e.g. "tcp://127.0.0.1:40123".
 */
package com.apptimize.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditorPeer implements AutoCloseable {
    private final ServerSocket server;
    private final List<String> received = new ArrayList<>();
    private final List<Socket> connections = new ArrayList<>();
    private int accepted = 0;

    public EditorPeer() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread acceptor = new Thread(this::acceptLoop, "EditorPeer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address to give the SDK as its editor address. */
    public String getEngageUri() {
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (this) {
                    connections.add(socket);
                    accepted++;
                    notifyAll();
                }
                Thread reader = new Thread(() -> readLoop(socket), "EditorPeer-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty()) {
                    synchronized (this) {
                        received.add(line);
                    }
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            synchronized (this) {
                connections.remove(socket);
            }
        }
    }

    /** Waits until the SDK has connected (at least {@code count} connections so far); false on time-out. */
    public synchronized boolean awaitConnections(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (accepted < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /** Number of connections open now. */
    public synchronized int openConnections() {
        return connections.size();
    }

    /** Sends a command to every connected SDK. */
    public void send(JSONObject command) throws IOException {
        byte[] frame = (command.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        List<Socket> targets;
        synchronized (this) {
            targets = new ArrayList<>(connections);
        }
        for (Socket socket : targets) {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    /** The messages received so far, as sent. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    /** The messages received so far, parsed. */
    public List<JSONObject> getReceivedJson() throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        for (String line : getReceived()) {
            messages.add(new JSONObject(line));
        }
        return messages;
    }

    /** Stops listening and drops the connections. */
    @Override
    public void close() throws IOException {
        server.close();
        List<Socket> open;
        synchronized (this) {
            open = new ArrayList<>(connections);
        }
        for (Socket socket : open) {
            socket.close();
        }
    }
}
