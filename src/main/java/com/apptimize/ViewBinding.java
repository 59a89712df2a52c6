package com.apptimize;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The binding of one live view (see {@link ViewBindingFactory#bind}).
 */
public interface ViewBinding extends ViewOptions {
    void refresh();

    void rebind(ViewOptions parent, Integer index);

    void freeze();

    void refreshState();

    JSONObject toJson() throws JSONException;

    void refreshChildren();

    void collectNodes(Set<ViewOptions> nodes);

    void updateChildren(boolean force, Set<ViewOptions> newNodes);

    void attachMethod(ViewProperty property, Method viewGetter);

    void notifyAttached();

    void notifyDetached();

    /**
     * Puts the saved values back on this view and its subtree.
     */
    default void restore() {
        updateChildren(true, Collections.<ViewOptions>emptySet());
    }

    /**
     * Applies the current state to this view and its subtree again.
     */
    default void apply() {
        refreshState();
    }
}
