/*
 * Fetches an app key's metadata over HTTP and reports it to a callback on the calling thread.
 * fetch appends the key to a base URL, opens a connection through the injected stream handler and
 * maps the status onto the callback: 304 to onNotModified, other non-200 codes to onFailure, and
 * 200 to onResponse with the parsed body. An IOException becomes onFailure(-1, e), and a
 * connection that was opened is disconnected in the finally block.
 */
package com.apptimize;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the metadata of the app key from the experiment server over HttpURLConnection.
 */
class ApiClient {
    /**
     * Used as both the connect and the read timeout, so a slow server can hold fetch for up to 15
     * seconds in each phase.
     */
    private static final int TIMEOUT_MS = 15000;

    final ClientSettings settings;
    final SecureRandom random;
    final String appKey;
    final URLStreamHandler requestHandler;
    final String clientId;
    final JsonParser jsonParser = new JsonParser();

    ApiClient(ClientSettings settings, SecureRandom random, ConnectionConfig connectionConfig, String appKey,
              SdkServices config, URLStreamHandler requestHandler) {
        this.settings = settings;
        this.random = random;
        this.appKey = appKey;
        this.requestHandler = requestHandler;
        // Hex of a random long: 255 gives "ff", and a negative value gives all 16 digits of its
        // two's complement.
        this.clientId = Long.toHexString(random.nextLong());
    }

    /**
     * GETs the app key's metadata under {@code url} and reports the outcome to the callback, on this thread.
     */
    void fetch(String url, String requestId, UrlResponseCallback callback) {
        JsonStreamParser parser = new JsonStreamParser(this, requestId, url);
        HttpURLConnection connection = null;
        try {
            String address = Uri.parse(url).buildUpon().appendPath(appKey).build().toString();
            connection = (HttpURLConnection) new URL(null, address, requestHandler).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                callback.onNotModified();
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onFailure(status, null);
                return;
            }
            JSONObject body;
            InputStream in = connection.getInputStream();
            try {
                body = parser.parseResponse(in);
            } finally {
                // The stream is closed even when parsing throws, before the exception reaches the
                // catch below.
                in.close();
            }
            // The finally block disconnects right after this returns, so the callback must read
            // what it needs from the connection before returning.
            callback.onResponse(body, connection);
        } catch (IOException e) {
            // Only parse failures are logged here; other I/O errors reach the callback unlogged.
            if (e.getCause() instanceof ParseFailure) {
                ApptimizeLogger.logErrorWithThrowable(MetadataFetcher.logTag, url, e);
            }
            callback.onFailure(-1, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Reads a whole stream as one JSON object. */
    static final class JsonParser {
        JSONObject parse(InputStream input) throws ParseFailure {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads 8192-byte chunks until end of stream; the stream is left open for the
                // caller to close.
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The whole body is decoded as UTF-8; empty or non-object text throws
                // JSONException, which is wrapped as ParseFailure.
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new ParseFailure(e);
            }
        }
    }
}
