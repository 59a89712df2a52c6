package com.apptimize;

import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Registers the text of TextViews as an editable property.
 */
class TextViewHelper {
    // The hidden property name stays empty.
    static final String NAME = "";

    final ViewTracker2 factory;

    TextViewHelper(ViewTracker2 factory) {
        this.factory = factory;
        factory.getLifecycle().add(ViewProperty.of(NAME, Converter.TEXT, new StringCharSequenceConverter(),
                new Accessor<CharSequence, TextView>() {
                    @Override
                    public CharSequence getValue(TextView instance) {
                        return instance.getText();
                    }

                    @Override
                    public void setValue(TextView instance, CharSequence value) {
                        instance.setText(value);
                    }

                    @Override
                    public Method getMethod() throws NoSuchMethodException {
                        return TextView.class.getMethod("getText");
                    }

                    @Override
                    public Class<TextView> getType() {
                        return TextView.class;
                    }
                }));
    }
}
