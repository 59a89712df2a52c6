/*
 * Defers uploading a screenshot: when run, it passes the stored activity, bitmap and view
 * hierarchy to the recorder's upload with the last argument fixed to false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ShotUploadRunnable extends BaseTask {
    final Activity activity;
    final EventRecorder recorder;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    ShotUploadRunnable(EventRecorder eventRecorder, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.recorder = eventRecorder;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        // This task always passes false as upload's final argument, whatever the recorder's state.
        this.recorder.upload(this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
