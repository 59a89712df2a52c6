package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A drawable of a kind {@link DrawableWrappers#wrap} cannot describe.
 */
public class UnsupportedDrawableException extends ActionException {
    private final transient Drawable drawable;

    public UnsupportedDrawableException(Drawable drawable) {
        super(String.valueOf(drawable == null ? null : drawable.getClass().getName()));
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
