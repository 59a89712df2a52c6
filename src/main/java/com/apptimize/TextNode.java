/*
 * A leaf Rule wrapping one VariableAssignment: accept hands the node to the visitor's
 * visitTextNode and returns its result, and getChildren is always empty.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A single variable assignment of a visual change.
 */
public class TextNode implements Rule {

    private final VariableAssignment style;

    public TextNode(VariableAssignment style) {
        this.style = style;
    }

    public VariableAssignment getStyle() {
        return style;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitTextNode(this);
    }

    @Override
    public List<Rule> getChildren() {
        return Collections.emptyList();
    }
}
