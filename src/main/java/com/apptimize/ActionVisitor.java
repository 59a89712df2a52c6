package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import java.util.List;

/**
 * Receives the data of an {@link ImageAction} (see {@link ImageAction#apply}).
 */
public interface ActionVisitor {
    void visitBitmap(BitmapDrawable bitmap);

    void visitColor(int color);

    void visitStates(List<DrawableStates.Entry> states);

    void visitEmpty();
}
