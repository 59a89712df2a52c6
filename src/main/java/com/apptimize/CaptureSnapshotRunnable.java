package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class CaptureSnapshotRunnable extends BaseTask {
    final EventRecorder recorder;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    CaptureSnapshotRunnable(EventRecorder eventRecorder, Bitmap bitmap, JSONArray jSONArray) {
        this.recorder = eventRecorder;
        this.shotBitmap = bitmap;
        this.viewHierarchy = jSONArray;
    }

    @Override
    public void run() {
        try {
            int i = this.recorder.shotIndex + 1;
            JSONObject snapshot = this.recorder.buildSnapshot(this.shotBitmap, this.recorder.session, i, this.viewHierarchy);
            if (snapshot == null) {
                return;
            }
            this.recorder.send(snapshot);
            this.recorder.shotIndex = i;
        } catch (SnapshotException e) {
            this.recorder.retryTimer.schedule(200L);
        }
    }
}
