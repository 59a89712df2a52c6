package com.apptimize;

import android.view.View;

/**
 * Binding of a child whose position is given by its group (see {@link ViewGroupTracker}).
 */
class DrawerBinding extends ViewTracker {

    DrawerBinding(View view, ViewOptions parent, Integer index, ViewBindingFactory factory) {
        super(view, parent, index, factory);
    }

    void setIndex(Integer index) {
        this.index = index;
        refreshState();
    }
}
