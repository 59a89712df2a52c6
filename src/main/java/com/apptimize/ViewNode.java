/*
 * Holds a fixed list of child rules and sends any visitor to its ViewNode visit method, returning
 * that method's result.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of visual changes.
 */
public class ViewNode implements Rule {

    private final List<Rule> children;

    public ViewNode(List<Rule> children) {
        // The list is copied before wrapping, so later changes to the caller's list do not show
        // here, and callers cannot modify the children.
        this.children = Collections.unmodifiableList(new ArrayList<Rule>(children));
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitViewNode(this);
    }

    @Override
    public List<Rule> getChildren() {
        return children;
    }
}
