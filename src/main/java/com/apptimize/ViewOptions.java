package com.apptimize;

import java.util.List;

/**
 * A node of the bound view tree as its children see it: its state and its path.
 */
public interface ViewOptions {
    ViewState getState();

    /**
     * @return the path from the root to this node, as a fresh mutable list
     */
    List<AttributeMap> getBindings();
}
