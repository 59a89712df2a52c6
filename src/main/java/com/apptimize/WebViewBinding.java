package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of a web view: the view itself, without the views inside it.
 */
class WebViewBinding extends ViewTracker {

    WebViewBinding(View view, ViewOptions parent, Integer index, ViewBindingFactory factory) {
        super(view, parent, index, factory);
    }

    @Override
    protected List<ViewBinding> createChildren() {
        return new ArrayList<ViewBinding>();
    }
}
