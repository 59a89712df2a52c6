/*
 * Appends each document as one line to a file per address, named by the address's checksum in the
 * app cache directory. uploadBatch posts a file's lines in order until one fails, rewrites the
 * file with the unsent lines and queues another batch when a full batch went through. flush queues
 * a batch for each remembered address. add, getWaiting and uploadBatch share the instance lock, so
 * appends never interleave with the rewrite after a batch.
 */
package com.apptimize;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Documents waiting on disk to be posted, one file per address and one document per line.
 * They are posted oldest first, in batches; a document leaves the disk once the server accepted it.
 */
public class DiskCache {
    private static final String LOG_TAG = DiskCache.class.getSimpleName();
    static final int BATCH_SIZE = 10;

    final Context context;
    private final Executor executor;
    /**
     * Addresses written through add since this instance was made, in first-added order; flush
     * visits only these, and an address is dropped once its file is emptied.
     */
    private final Set<URI> uris = new LinkedHashSet<>();

    public DiskCache(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    public static File getDirectory(Context context) {
        return new File(context.getCacheDir(), DiskCache.class.getSimpleName());
    }

    public static File getCacheDir(Context context) {
        File directory = getDirectory(context);
        // Made on every lookup so the file writes find the directory; the mkdirs result is not
        // checked.
        directory.mkdirs();
        return directory;
    }

    public String fileNameFor(URI uri) {
        // Hex form of the address's 64-bit checksum: at most 16 characters, and the same for the
        // same address in every run.
        return Long.toHexString(CryptoUtils.checksum(uri.toString()));
    }

    private File fileFor(URI uri) {
        return new File(getCacheDir(context), fileNameFor(uri));
    }

    /**
     * Keeps a document (one line of JSON) to be posted to the address. Returns whether it is on disk.
     */
    public synchronized boolean add(URI uri, String document) {
        // Append mode keeps the documents already waiting.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileFor(uri), true), StandardCharsets.UTF_8)) {
            // Newlines become spaces so the document stays one line, the unit getWaiting and
            // uploadBatch count by.
            writer.write(document.replace('\n', ' '));
            writer.write('\n');
            uris.add(uri);
            return true;
        } catch (IOException e) {
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, uri.toString(), e);
            return false;
        }
    }

    public synchronized List<String> getWaiting(URI uri) {
        List<String> lines = new ArrayList<>();
        File file = fileFor(uri);
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so they are never posted or counted in a batch.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // A read error returns the lines read so far, possibly none.
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, uri.toString(), e);
        }
        return lines;
    }

    private void keep(URI uri, List<String> lines) throws IOException {
        File file = fileFor(uri);
        // An empty remainder deletes the file and forgets the address, so flush stops visiting it.
        if (lines.isEmpty()) {
            file.delete();
            uris.remove(uri);
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        }
    }

    /**
     * Posts up to batchSize waiting documents to the address, oldest first, and stops at the first one not accepted.
     * Schedules the next batch if more are waiting. Returns the connection of the last post, or null if none was made.
     */
    public synchronized HttpURLConnection uploadBatch(URI uri, int batchSize) {
        List<String> lines = getWaiting(uri);
        HttpURLConnection last = null;
        int sent = 0;
        // Example: 25 lines and batch 10, all accepted: sent 10, 15 kept, another batch queued. If
        // the third post is rejected: sent 2, 23 kept, nothing queued.
        while (sent < batchSize && sent < lines.size()) {
            last = post(uri, lines.get(sent));
            if (last == null || !isAccepted(last)) {
                break;
            }
            sent++;
        }
        // Includes the rejected line, so it is retried first next time.
        List<String> rest = new ArrayList<>(lines.subList(sent, lines.size()));
        try {
            keep(uri, rest);
        } catch (IOException e) {
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, uri.toString(), e);
        }
        // The queued batch is synchronized too, so it reads the file only after this rewrite.
        if (sent == batchSize && !rest.isEmpty()) {
            execute(new UploadBatchRunnable(this, uri, batchSize));
        }
        return last;
    }

    /**
     * Posts what waits for every address, in batches.
     */
    public synchronized void flush() {
        // Iterates a copy because an executor running tasks inline would let a batch remove
        // emptied addresses from the set during the loop.
        for (URI uri : new ArrayList<>(uris)) {
            execute(new UploadBatchRunnable(this, uri, BATCH_SIZE));
        }
    }

    /**
     * Called when the environment is ready: flushes what waits on disk.
     */
    public void update() {
        execute(new FlushQueueRunnable(this));
    }

    /**
     * Deletes the waiting documents of every address but these.
     */
    public void keepOnly(Set<URI> neededUris) {
        execute(new CacheCleanupRunnable(this, neededUris));
    }

    private void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // A rejected task is dropped with a warning; its documents stay on disk for a later
            // flush.
            ApptimizeLogger.logWarning(LOG_TAG, LOG_TAG);
        }
    }

    static boolean isAccepted(HttpURLConnection connection) {
        try {
            int code = connection.getResponseCode();
            // Only 2xx counts; any other status or a failure reading it leaves the document
            // waiting.
            return code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    static HttpURLConnection post(URI uri, String document) {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) uri.toURL().openConnection();
        } catch (IOException | IllegalArgumentException e) {
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, uri.toString(), e);
            // Null only when no connection could be opened; uploadBatch treats it as a failure.
            return null;
        }
        try {
            byte[] body = document.getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // The response body is opened and closed unread, using the error stream for 4xx and
            // 5xx.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // A failure here is logged and the connection still returned; isAccepted then judges
            // it by its status, which may itself fail.
            ApptimizeLogger.logWarning(LOG_TAG, uri.toString());
        }
        return connection;
    }
}
