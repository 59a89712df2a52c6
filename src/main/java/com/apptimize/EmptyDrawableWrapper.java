/*
 * Stands for an image action with no drawable: it has no helper, creates null, and reports itself
 * to visitors as empty.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * No image.
 */
public class EmptyDrawableWrapper extends ImageAction {
    // The hidden names stay empty.
    private static final String NAME = "";

    public EmptyDrawableWrapper() {
        super(null);
    }

    @Override
    public void apply(ActionVisitor visitor) {
        visitor.visitEmpty();
    }

    @Override
    public Drawable createDrawable(ImageAction lastImageAction) {
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * All instances compare equal, with a constant hash to match, since the class carries no
     * state.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof EmptyDrawableWrapper;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
