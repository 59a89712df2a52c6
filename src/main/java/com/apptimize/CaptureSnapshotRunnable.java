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
            JSONObject snapshot = EventRecorder.access$1000(this.recorder, this.shotBitmap, this.recorder.session, i, this.viewHierarchy);
            if (snapshot == null) {
                return;
            }
            EventRecorder.access$500(this.recorder, snapshot);
            this.recorder.shotIndex = i;
        } catch (SnapshotException e) {
            this.recorder.retryTimer.schedule(200L);
        }
    }
}
