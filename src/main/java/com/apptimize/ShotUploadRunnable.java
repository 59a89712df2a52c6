package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ShotUploadRunnable extends BaseTask {
    final Activity activity;
    final EventRecorder recorder;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    ShotUploadRunnable(EventRecorder eventRecorder, Activity activity, Bitmap bitmap, JSONArray jSONArray) {
        this.recorder = eventRecorder;
        this.activity = activity;
        this.shotBitmap = bitmap;
        this.viewHierarchy = jSONArray;
    }

    @Override
    public void run() {
        this.recorder.upload(this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
