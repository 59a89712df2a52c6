package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A drawable of a kind {@link DrawableWrappers#wrap} cannot describe.
 */
public class UnsupportedDrawableException extends ActionException {
    public UnsupportedDrawableException(Drawable drawable) {
        super(String.valueOf(drawable == null ? null : drawable.getClass().getName()));
    }
}
