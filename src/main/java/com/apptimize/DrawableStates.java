/*
 * Captures a StateListDrawable as a list of state sets, each paired with the wrapped action for
 * its drawable. It rebuilds an equivalent StateListDrawable from those actions on demand, and
 * hands visitors the whole list at once.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

/**
 * A state list: one wrapped drawable per state set.
 */
public class DrawableStates extends ImageAction {
    private static final String NAME = "";

    /**
     * One state set and the action for its drawable.
     */
    public static final class Entry {
        final int[] stateSet;
        final ImageAction action;

        Entry(int[] stateSet, ImageAction action) {
            this.stateSet = stateSet;
            this.action = action;
        }
    }

    private final List<Entry> states;

    /**
     * Wraps each state of the drawable into the given list.
     */
    public DrawableStates(DrawableHelper helper, StateListDrawable drawable, List states) {
        super(helper);
        // The caller's list is kept and filled in place, so it must support add, and the entries
        // appended here show up in that list too.
        this.states = states;
        for (int i = 0; i < drawable.getStateCount(); i++) {
            this.states.add(new Entry(drawable.getStateSet(i), DrawableWrappers.wrap(drawable.getStateDrawable(i))));
        }
    }

    @Override
    public void apply(ActionVisitor visitor) {
        visitor.visitStates(states);
    }

    @Override
    public Drawable createDrawable(ImageAction lastImageAction) {
        StateListDrawable result = new StateListDrawable();
        // Entries are added in the order they were read, which matters because a StateListDrawable
        // picks the first state set that matches.
        for (Entry entry : states) {
            result.addState(entry.stateSet, entry.action.resolveDrawable(lastImageAction));
        }
        return result;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
