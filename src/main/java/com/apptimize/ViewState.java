package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The view changes in force at one node of the bound tree: the changes whose path ends at this
 * node ({@link #getEntries()}), and the changes still matching further down (pending, each with
 * the position of the next path element to match).
 */
public class ViewState {
    private static final ViewState EMPTY = new ViewState(
            Collections.<Pending>emptyList(), Collections.<EntryItem>emptyList(), null);

    private static final class Pending {
        final EntryItem item;
        final int position;

        Pending(EntryItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    private final List<Pending> pending;
    private final List<EntryItem> entries;
    private final Integer version;

    private ViewState(List<Pending> pending, List<EntryItem> entries, Integer version) {
        this.pending = pending;
        this.entries = entries;
        this.version = version;
    }

    public static ViewState empty() {
        return EMPTY;
    }

    /**
     * The state at the top of the tree: every view change of the style list, alone or as a variable
     * assignment's value (other elements are skipped), none matched yet.
     */
    public static ViewState fromStyles(List<?> styles, Integer version) {
        List<Pending> pending = new ArrayList<Pending>();
        if (styles != null) {
            for (Object style : styles) {
                Object change = style instanceof VariableAssignment ? ((VariableAssignment) style).getValue() : style;
                if (change instanceof EntryItem && !((EntryItem) change).getSelector().isEmpty()) {
                    pending.add(new Pending((EntryItem) change, 0));
                }
            }
        }
        return new ViewState(pending, Collections.<EntryItem>emptyList(), version);
    }

    public boolean isEmpty() {
        return pending.isEmpty() && entries.isEmpty();
    }

    public Collection<EntryItem> getEntries() {
        return entries;
    }

    /**
     * @return what to report when the view appears or goes: nothing, as no view change carries actions
     */
    public List<ActionEntry> getActions() {
        return Collections.emptyList();
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Matches the pending changes against the path element of a child node. When the child is a
     * view (the request is not null), the changes whose path ends there are written to it and
     * the values of properties no longer changed are put back.
     *
     * @param self    the child's path element
     * @param request the child's view and saved values, or null for a node without a view
     * @return the child's state
     */
    public ViewState resolve(AttributeMap self, StateRequest request) {
        ValueProvider provider = request != null ? request : new NullValueProvider();
        List<Pending> next = new ArrayList<Pending>();
        List<EntryItem> matched = new ArrayList<EntryItem>();
        for (Pending p : pending) {
            List<AttributeMap> selector = p.item.getSelector();
            if (selector.get(p.position).matchCount(self, provider) < 0) {
                continue;
            }
            if (p.position + 1 == selector.size()) {
                matched.add(p.item);
            } else {
                next.add(new Pending(p.item, p.position + 1));
            }
        }
        if (request != null) {
            request.apply(matched);
        }
        return new ViewState(next, matched, version);
    }
}
