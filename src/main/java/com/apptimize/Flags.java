package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hears the bitmaps downloaded for image changes; nothing in this SDK part reads them, so they
 * are not kept.
 */
public class Flags {
    static boolean flowFlag = false;

    public void onBitmapLoaded(URI key, Bitmap bitmap, int version) {
    }
}
