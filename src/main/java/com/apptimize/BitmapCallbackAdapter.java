package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class BitmapCallbackAdapter {
    final Flags flags;

    private BitmapCallbackAdapter(Flags flags) {
        this.flags = flags;
    }

    /**
     * Forwards a loaded bitmap to the owning Flags instance
     *
     * @param key     key for bitmap
     * @param bitmap  Bitmap that has been loaded
     * @param version Bitmap download version
     */
    public void onBitmapLoaded(URI key, Bitmap bitmap, int version) {
        this.flags.onBitmapLoaded(key, bitmap, version);
    }
}
