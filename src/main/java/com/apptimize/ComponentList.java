/*
 * An ArrayList of AttributeMap that starts with the root map at index 0 and keeps the tracker it
 * was built with.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<AttributeMap> {
    final AttributeMap rootComponent;
    final ActivityTracker activityTracker;

    ComponentList(ActivityTracker tracker, AttributeMap root) {
        this.activityTracker = tracker;
        this.rootComponent = root;
        add(root);
    }
}
