package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The root of one activity's bound view tree: its path element (the activity class) and the state
 * computed from the style set, which the window's binding resolves from.
 */
public class CacheValue implements ViewOptions {
    private final ActivityTracker tracker;
    private final AttributeMap rootComponent;
    private final WeakReference<Activity> activity;
    private volatile ViewState state = ViewState.empty();
    private volatile ViewBinding binding;

    CacheValue(ActivityTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = new WeakReference<Activity>(activity);
        this.rootComponent = AttributeFactory.create(activity.getClass(), null, null);
    }

    /**
     * Takes the style set and re-resolves the bound tree.
     */
    public void apply(ActivityTracker.StyleSet styleSet) {
        state = ViewState.fromStyles(styleSet.getStyles(), styleSet.getVersion()).resolve(rootComponent, null);
        ViewBinding b = binding;
        if (b != null) {
            b.refreshState();
        }
    }

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public List<AttributeMap> getBindings() {
        return new ComponentList(tracker, rootComponent);
    }

    public List<AttributeMap> getAttributeMaps() {
        return getBindings();
    }

    void setBinding(ViewBinding binding) {
        this.binding = binding;
    }

    ViewBinding getBinding() {
        return binding;
    }

    /**
     * @return the activity's window view, or null
     */
    View getView() {
        Activity a = activity.get();
        return a == null || a.getWindow() == null ? null : a.getWindow().getDecorView();
    }
}
