/*
 * Turns a captured bitmap and view hierarchy into a snapshot event, sends it through the recorder,
 * and schedules a retry when building the snapshot fails.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class CaptureSnapshotRunnable extends BaseTask {
    final EventRecorder recorder;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    CaptureSnapshotRunnable(EventRecorder eventRecorder, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.recorder = eventRecorder;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // The index advances only after a successful send. If shotIndex is 4, the snapshot is
            // built as 5, and shotIndex becomes 5 only once send returns; a null snapshot or an
            // exception leaves it at 4.
            int nextIndex = this.recorder.shotIndex + 1;
            JSONObject snapshot = this.recorder.buildSnapshot(this.shotBitmap, this.recorder.session, nextIndex, this.viewHierarchy);
            if (snapshot == null) {
                return;
            }
            this.recorder.send(snapshot);
            this.recorder.shotIndex = nextIndex;
        } catch (SnapshotException e) {
            // Only SnapshotException schedules the retry timer, with 200L; other exceptions
            // propagate out of run.
            this.recorder.retryTimer.schedule(200L);
        }
    }
}
