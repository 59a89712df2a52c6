package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of rules (IdentityStateStack keeps the innermost one during a walk).
 */
public class EventNode implements Rule {

    private final List<Rule> children;

    public EventNode(List<Rule> children) {
        this.children = Collections.unmodifiableList(new ArrayList<Rule>(children));
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitEventNode(this);
    }

    @Override
    public List<Rule> getChildren() {
        return children;
    }
}
