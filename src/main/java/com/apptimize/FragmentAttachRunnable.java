/*
 * Registers a fragment with the tracker's fragment tracker. It then either binds the fragment's
 * root view to a computed parent or, when the fragment is filtered out, forgets it and binds the
 * root to null.
 */
package com.apptimize;

import android.view.View;

class FragmentAttachRunnable extends BaseTask {
    final Object fragment;
    final Integer pageAdapterPosition;
    final View root;
    final ActivityTracker tracker;

    FragmentAttachRunnable(ActivityTracker activityTracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.tracker = activityTracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        this.tracker.fragmentTracker.track(this.fragment);
        Boolean state = this.tracker.fragmentStates.get(this.fragment);
        // Binding happens when filtering is off or when the fragment's stored state is true; a
        // missing (null) or false state counts as filtered out and leads to the forget path.
        if (!this.tracker.filterFragments || state != null && state.booleanValue()) {
            this.tracker.bindFragmentView(this.tracker.fragmentParent(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (!ActivityTracker.flowFlag) {
                return;
            }
        }
        this.tracker.forgetFragment(this.fragment, this.pageAdapterPosition);
        this.tracker.bindFragmentView(null, this.root);
    }
}
