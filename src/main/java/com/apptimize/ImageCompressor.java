/*
 * Downscales screenshots so their longer side is 700 pixels and JPEG-encodes them into a
 * ScreenshotState that holds the bytes, the bounds in scaled coordinates and the scale factor.
 * compress encodes the whole image. cropToContent first asks ContentDetector for the content
 * bounds and encodes only that region.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {
    private static final double SCREENSHOT_MAX_DIMENSION = 700;

    private ContentDetector detector = new ContentDetector();

    private double computeScale(Bitmap bitmap) {
        // Scale is 700 over the longer side, so 1080x1920 gives about 0.3646. An image smaller
        // than 700 gets a factor above 1 and is enlarged.
        return SCREENSHOT_MAX_DIMENSION / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    private Bitmap scaleBitmap(Bitmap original, double scale) {
        // Adding 0.5 before truncation rounds the result: 1080 times 0.3646 is 393.75, which gives
        // 394.
        int newHeight = (int) (0.5 + (original.getHeight() * scale));
        int newWidth = (int) (0.5 + (original.getWidth() * scale));
        return Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
    }

    private ScreenshotState compressToJpeg(Bitmap scaledCapture, double scale, Rect rect, boolean isOriginal, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaledCapture.compress(Bitmap.CompressFormat.JPEG, quality, out);
        ScreenshotState st = new ScreenshotState(this);
        st.stream = out;
        st.bounds = rect;
        st.scale = scale;
        st.enabled = isOriginal;
        return st;
    }

    public ScreenshotState compress(Bitmap original, boolean isOriginal) {
        boolean flag = ScreenshotState.debugMode;
        double scale = computeScale(original);
        // isOriginal only selects the JPEG quality, 30 or 80; the resulting state's enabled flag
        // is always true.
        int quality = isOriginal ? 30 : 80;
        Bitmap scaledCapture = scaleBitmap(original, scale);
        ScreenshotState result = compressToJpeg(scaledCapture, scale, new Rect(0, 0, scaledCapture.getWidth(), scaledCapture.getHeight()), true, quality);
        if (flag) {
            BaseTask.checkFlag = !BaseTask.checkFlag;
        }
        return result;
    }

    public ScreenshotState cropToContent(Bitmap original) {
        double scale = computeScale(original);
        Bitmap scaledCapture = scaleBitmap(original, scale);

        Rect bounds = detector.detectBounds(scaledCapture);
        // When no content is detected, no screenshot is made and the caller gets null.
        if (bounds == null) {
            return null;
        }

        int quality = 80;
        Bitmap cropped = cropBitmap(scaledCapture, bounds);
        return compressToJpeg(cropped, scale, bounds, false, quality);
    }

    private Bitmap cropBitmap(Bitmap croppable, Rect bounds) {
        return Bitmap.createBitmap(croppable, bounds.left, bounds.top,
                bounds.right - bounds.left, bounds.bottom - bounds.top);
    }
}
