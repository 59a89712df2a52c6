package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * The type Screenshot state.
 */
public class ScreenshotState {
    /**
     * The Enabled.
     */
    public boolean enabled;
    /**
     * The Scale.
     */
    public double scale;
    /**
     * The Bounds.
     */
    public Rect bounds;
    /**
     * The Stream.
     */
    public ByteArrayOutputStream stream;
    /**
     * The Debug mode.
     */
    public static boolean debugMode;
    /**
     * The Compressor.
     */
    final ImageCompressor compressor;

    /**
     * Instantiates a new Screenshot state.
     *
     * @param compressor the compressor
     */
    public ScreenshotState(final ImageCompressor compressor) {
        this.compressor = compressor;
        enabled = false;
        scale = 1.0;
    }

}
