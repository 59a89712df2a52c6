/*
 * Image action for one colour int: visitors receive the colour, and each createDrawable call makes
 * a fresh ColorDrawable, ignoring the previous action.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A plain colour.
 */
public class ColorDrawableWrapper extends ImageAction {
    private static final String NAME = "";

    private final int color;

    public ColorDrawableWrapper(DrawableHelper helper, int color) {
        super(helper);
        this.color = color;
    }

    @Override
    public void apply(ActionVisitor visitor) {
        visitor.visitColor(color);
    }

    @Override
    public Drawable createDrawable(ImageAction lastImageAction) {
        return new ColorDrawable(color);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash depend on the colour alone, so wrappers built with different helpers
        // but the same colour are equal.
        return other instanceof ColorDrawableWrapper && ((ColorDrawableWrapper) other).color == color;
    }

    @Override
    public int hashCode() {
        return color;
    }
}
