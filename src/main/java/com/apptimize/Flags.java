package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the bitmaps downloaded for image changes, newest download version first.
 */
public class Flags {
    static boolean flowFlag = false;

    private final Map<URI, Bitmap> bitmaps = new HashMap<URI, Bitmap>();
    private final Map<URI, Integer> versions = new HashMap<URI, Integer>();

    public synchronized void onBitmapLoaded(URI key, Bitmap bitmap, int version) {
        Integer known = versions.get(key);
        if (known != null && known > version) {
            return;
        }
        versions.put(key, version);
        bitmaps.put(key, bitmap);
    }

    public synchronized Bitmap getBitmap(URI key) {
        return bitmaps.get(key);
    }
}
