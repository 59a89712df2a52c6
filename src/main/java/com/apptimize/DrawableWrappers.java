/*
 * Picks an ImageAction for a Drawable by the concrete type of the drawable that DrawableHelper
 * unwraps, while the helper built from the original drawable travels with the result.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

import lombok.SneakyThrows;

public class DrawableWrappers {
    @SneakyThrows
    public static ImageAction wrap(Drawable drawable) {
        // Null gives an empty wrapper rather than an exception.
        if (drawable == null) {
            return new EmptyDrawableWrapper();
        }
        DrawableHelper wrapper = DrawableHelper.fromDrawable(drawable);
        Drawable source = DrawableHelper.unwrap(drawable);
        if (source instanceof BitmapDrawable) {
            return new BitmapDrawableAction(wrapper, (BitmapDrawable) source);
        }
        if (source instanceof ColorDrawable) {
            return new ColorDrawableWrapper(wrapper, ((ColorDrawable) source).getColor());
        }
        if (source instanceof StateListDrawable) {
            return new DrawableStates(wrapper, (StateListDrawable) source, new ArrayList());
        }
        // Any other type, such as a GradientDrawable, ends here; @SneakyThrows lets checked
        // exceptions leave this method without a throws clause.
        throw new UnsupportedDrawableException(source);
    }
}
