package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A leaf of the rule tree that carries a variable or an entry of the experiment list.
 */
public abstract class VariableLeaf implements Rule {

    // guards of the given loops; they stay 0
    public static int loopGuard;
    public static int variant;

    /**
     * Joins the non-null parts of a variable key.
     */
    public static String composeKey(String prefix, String scope, String name) {
        StringBuilder key = new StringBuilder();
        if (prefix != null) {
            key.append(prefix);
        }
        if (scope != null) {
            key.append(scope);
        }
        if (name != null) {
            key.append(name);
        }
        return key.toString();
    }

    public static String formatName(String name) {
        return String.valueOf(name);
    }

    public static String displayName(String name) {
        return formatName(name);
    }

    public static String describe(String name) {
        return formatName(name);
    }

    /**
     * Adds what this node assigns to the list (see StyleCollector).
     */
    public abstract void addStylesTo(List styles);

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitStyleBlock(this);
    }

    @Override
    public List<Rule> getChildren() {
        return Collections.emptyList();
    }
}
