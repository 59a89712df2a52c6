package com.apptimize;

import android.widget.TextView;

/**
 * Registers the text of TextViews ({@code getText}/{@code setText(CharSequence)}) as an editable property.
 */
class TextViewHelper {
    // The hidden property name stays empty.
    static final String NAME = "";

    TextViewHelper(ViewBindingFactory factory) {
        factory.getPropertyRegistry().add(ViewProperty.of(NAME, Converter.TEXT, new StringCharSequenceConverter(),
                MethodAccessor.<CharSequence, TextView>find(TextView.class, CharSequence.class, "text")));
    }
}
