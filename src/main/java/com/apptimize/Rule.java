package com.apptimize;

import java.util.List;

/**
 * A node of the experiment payload's rule tree.
 */
public interface Rule {

    /**
     * Lets the visitor see this node.
     *
     * @return true when the walk should go on into the children
     */
    boolean accept(ElementVisitor visitor);

    List<Rule> getChildren();
}
