package com.apptimize;

import android.widget.AdapterView;

/**
 * Binding of an AdapterView: its rows are rebuilt on refresh, and rows that left get their saved values back.
 */
class AdapterViewBinding extends ViewTracker {

    AdapterViewBinding(AdapterView<?> view, ViewOptions parent, Integer index, ViewBindingFactory factory) {
        super(view, parent, index, factory);
    }

    @Override
    public void refresh() {
        refreshState();
        refreshChildren();
    }
}
