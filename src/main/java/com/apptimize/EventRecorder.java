package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures the resumed activity for the editor: its screenshot (scaled and compressed by {@link ImageCompressor},
 * plus the part {@link ContentDetector} finds) and its view tree (the {@link ViewBinding#toJson()} of the window's
 * bound root view, empty while the root is not bound), sent as one
 * snapshot message through the {@link MessageDispatcher}.
 * <p>
 * Flow: {@link #capture()} → {@link SchedulerStartRunnable} → {@link SchedulerCallback} on the UI thread with the
 * resumed activity → {@link #captureActivity(Activity)} draws it → {@link ShotUploadRunnable} →
 * {@link #upload} → {@link CaptureSnapshotRunnable} on the recorder's thread → {@link #buildSnapshot} and
 * {@link #send}. A {@link SnapshotException} makes it capture again 200 ms later ({@link #retryTimer}).
 */
class EventRecorder {
    static final String TAG = EventRecorder.class.getSimpleName();

    final MessageDispatcher dispatcher;
    final ActivityTaskScheduler scheduler;
    final ViewBindingFactory viewTracker;
    final SdkServices session;
    final LifecycleTimer retryTimer;
    int shotIndex = 0;

    private final ImageCompressor compressor = new ImageCompressor();
    private final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    EventRecorder(MessageDispatcher dispatcher, ActivityTaskScheduler scheduler, ViewBindingFactory viewTracker, SdkServices session) {
        this.dispatcher = dispatcher;
        this.scheduler = scheduler;
        this.viewTracker = viewTracker;
        this.session = session;
        this.retryTimer = session.getTimerFactory().createTimer(new SchedulerStartRunnable(this, scheduler));
    }

    /**
     * Captures the resumed activity as soon as there is one.
     */
    void capture() {
        new SchedulerStartRunnable(this, scheduler).run();
    }

    /**
     * Draws the activity and reads its view tree; runs on the UI thread.
     */
    void captureActivity(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        if (width <= 0 || height <= 0) {
            ApptimizeLogger.logDebug(TAG, "Activity is not laid out yet");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new ShotUploadRunnable(this, activity, bitmap, viewTree(root)).run();
    }

    private JSONArray viewTree(View root) {
        JSONArray views = new JSONArray();
        try {
            ViewBinding binding = viewTracker.getBinding(root);
            if (binding != null) {
                views.put(binding.toJson());
            }
        } catch (JSONException e) {
            ApptimizeLogger.logWarningSilentWithThrowable(TAG, "Could not describe the view tree", e);
        }
        return views;
    }

    /**
     * Builds and sends the snapshot, now or on the recorder's thread.
     */
    void upload(Activity activity, Bitmap bitmap, JSONArray views, boolean now) {
        if (activity.isFinishing()) {
            return;
        }
        CaptureSnapshotRunnable task = new CaptureSnapshotRunnable(this, bitmap, views);
        if (now) {
            task.run();
        } else {
            background.execute(task);
        }
    }

    /**
     * @return the snapshot message, or null when the link is offline
     */
    JSONObject buildSnapshot(Bitmap bitmap, SdkServices session, int index, JSONArray views) throws SnapshotException {
        if (!dispatcher.isOnline()) {
            return null;
        }
        if (bitmap.isRecycled()) {
            throw new SnapshotException("Screenshot was recycled");
        }
        ScreenshotState shot = compressor.compress(bitmap, true);
        if (shot.stream.size() == 0) {
            throw new SnapshotException("Screenshot could not be compressed");
        }
        ScreenshotState content = compressor.cropToContent(bitmap);
        try {
            JSONObject snapshot = new JSONObject();
            snapshot.put("index", index);
            snapshot.put("width", bitmap.getWidth());
            snapshot.put("height", bitmap.getHeight());
            snapshot.put("scale", shot.scale);
            snapshot.put("image", encode(shot));
            if (content != null) {
                snapshot.put("content", encode(content));
                snapshot.put("contentBounds", new JSONArray().put(content.bounds.left).put(content.bounds.top)
                        .put(content.bounds.right).put(content.bounds.bottom));
            }
            snapshot.put("views", views);
            return snapshot;
        } catch (JSONException e) {
            throw new SnapshotException(e);
        }
    }

    private static String encode(ScreenshotState state) {
        return Base64.encodeToString(state.stream.toByteArray(), Base64.NO_WRAP);
    }

    void send(JSONObject message) {
        dispatcher.sendMessage(message);
    }
}
