/*
 * Adds one ViewProperty to the factory's registry under Converter.IMAGE. An ActionBinding converts
 * between a stored ImageAction and a Drawable. An Accessor reads the drawable with getDrawable and
 * writes it with setImageDrawable on ImageView.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * Registers the image of ImageViews as an editable property, stored as an {@link ImageAction}.
 */
class ImageViewHelper {
    // The hidden property name stays empty.
    static final String NAME = "";

    ImageViewHelper(ViewBindingFactory factory) {
        factory.getPropertyRegistry().add(ViewProperty.of(NAME, Converter.IMAGE, new ActionBinding<ImageAction, Drawable>() {
            @Override
            public Drawable deserialize(ImageAction stored) {
                // A missing stored action gives a null drawable. resolveDrawable is called with a
                // null argument.
                return stored == null ? null : stored.resolveDrawable(null);
            }

            @Override
            public ImageAction serialize(Drawable value) {
                return DrawableWrappers.wrap(value);
            }

            @Override
            public Class<ImageAction> getInputType() {
                return ImageAction.class;
            }

            @Override
            public Class<Drawable> getOutputType() {
                return Drawable.class;
            }
        }, new Accessor<Drawable, ImageView>() {
            @Override
            public Drawable getValue(ImageView instance) {
                return instance.getDrawable();
            }

            @Override
            public void setValue(ImageView instance, Drawable value) {
                // Passing null to setImageDrawable clears the view's image.
                instance.setImageDrawable(value);
            }

            @Override
            public Method getMethod() throws NoSuchMethodException {
                // Reflective handle to the same getter that getValue calls.
                return ImageView.class.getMethod("getDrawable");
            }

            @Override
            public Class<ImageView> getType() {
                return ImageView.class;
            }
        }));
    }
}
