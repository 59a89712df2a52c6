/*
 * Stand-in for the experiment server (test support only, not part of the SDK).
 * A small HTTP server on 127.0.0.1 (ephemeral port): GET serves the metadata files of a folder by the last
 * path segment of the request (the SDK asks <metadata address>/<app key>); POST (result uploads) answers 200 and keeps the bodies in memory, in order (503, not kept, while
 * refuseUploads is set).
 */
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExperimentServer {

    /** One received POST. */
    public static final class Upload {
        public final String path;
        public final byte[] body;

        Upload(String path, byte[] body) {
            this.path = path;
            this.body = body;
        }

        public String bodyAsString() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final File folder;
    private final HttpServer server;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** While true, POSTs are answered 503 and not kept (a server refusing uploads). */
    public volatile boolean refuseUploads;

    /** Starts serving the files of {@code folder} on 127.0.0.1 at an ephemeral port. */
    public ExperimentServer(File folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /** e.g. http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The POSTed bodies, in arrival order. */
    public List<Upload> getUploads() {
        synchronized (uploads) {
            return new ArrayList<Upload>(uploads);
        }
    }

    /** The paths of the GET requests, in arrival order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                if (refuseUploads) {
                    exchange.getRequestBody().readAllBytes();
                    send(exchange, 503, new byte[0]);
                    return;
                }
                uploads.add(new Upload(path, exchange.getRequestBody().readAllBytes()));
                send(exchange, 200, new byte[0]);
                return;
            }
            requests.add(path);
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file = new File(folder, name);
            if (name.isEmpty() || !file.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
