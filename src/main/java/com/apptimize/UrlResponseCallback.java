package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Receives the outcome of one metadata request of a UrlFetchTask.
 */
final class UrlResponseCallback {
    final UrlFetchTask fetchTask;

    UrlResponseCallback(UrlFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    /** A JSON body arrived: parse and save it. */
    void onResponse(JSONObject response, HttpURLConnection connection) {
        MetadataFetcher sink = MetadataFetcher.current;
        sink.fetchSucceeded = true;
        new ResponseHandlerTask(sink, response, connection, fetchTask.urlsHash).run();
    }

    /** The server says the metadata did not change since the last download. */
    void onNotModified() {
        MetadataFetcher.current.fetchSucceeded = true;
        MetadataFetcher.onFetchComplete(true);
    }

    /** The request failed with an HTTP status (or -1) and possibly an exception. */
    void onFailure(int status, Exception e) {
        ApptimizeLogger.logWarningWithThrowable(MetadataFetcher.logTag, String.valueOf(status), e);
    }
}
