package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers how an image drawable was wrapped (its outer class and bounds) and puts a
 * replacement in the same shape.
 */
public class DrawableHelper {
    // The hidden key stays empty.
    private static final String CLASS_KEY = "";

    private final Class<?> outerClass;
    private final Rect bounds;

    private DrawableHelper(Class<?> outerClass, Rect bounds) {
        this.outerClass = outerClass;
        this.bounds = bounds;
    }

    public static DrawableHelper fromDrawable(Drawable drawable) {
        return new DrawableHelper(drawable.getClass(), new Rect(drawable.getBounds()));
    }

    /**
     * Peels wrapper drawables down to the drawable they hold.
     */
    public static Drawable unwrap(Drawable drawable) {
        Drawable d = drawable;
        while (d instanceof DrawableWrapper && ((DrawableWrapper) d).getDrawable() != null) {
            d = ((DrawableWrapper) d).getDrawable();
        }
        return d;
    }

    public void writeJson(JSONObject json) {
        try {
            json.put(CLASS_KEY, outerClass.getName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the replacement the bounds of the original when it has none.
     */
    public Drawable postProcess(Drawable drawable) {
        if (drawable.getBounds().isEmpty() && !bounds.isEmpty()) {
            drawable.setBounds(bounds);
        }
        return drawable;
    }
}
