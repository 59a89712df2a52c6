package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Finds the part of a screenshot that differs from its background (the colour of the top-left pixel).
 */
class ContentDetector {

    /**
     * @return the bounds of the content, or null if the whole bitmap is background
     */
    Rect detectBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        int background = bitmap.getPixel(0, 0);
        int[] row = new int[width];
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (row[x] != background) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        if (right < 0) {
            return null;
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }
}
