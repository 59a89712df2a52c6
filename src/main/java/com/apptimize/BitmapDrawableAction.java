/*
 * Wraps an existing BitmapDrawable as an image action. Visitors receive the bitmap through
 * visitBitmap, and createDrawable returns that same instance whatever the previous action was. The
 * action reports a fixed name that is decoded once when the class loads.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapDrawableAction extends ImageAction {

    private BitmapDrawable bitmap;
    private static final String NAME = decode("");

    public BitmapDrawableAction(DrawableHelper helper, BitmapDrawable bitmap) {
        super(helper);
        this.bitmap = bitmap;
    }

    public BitmapDrawable getBitmap() {
        return bitmap;
    }

    @Override
    public void apply(ActionVisitor visitor) {
        visitor.visitBitmap(bitmap);
    }

    @Override
    public Drawable createDrawable(ImageAction ignored) {
        return bitmap;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5, so index 7 uses the
     * key for remainder 2. Interning the result lets equal names share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
