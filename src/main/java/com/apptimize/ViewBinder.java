package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

/**
 * Binds the views that intercepted calls touch to the view trackers, on the views' UI thread: a view with a
 * binding is refreshed; a view without one is bound by refreshing the nearest bound ancestor, which binds its
 * children again. Roots are bound by the activity tracker.
 */
class ViewBinder {
    static final String TAG = ViewBinder.class.getSimpleName();

    final ViewBindingFactory views;
    final ActivityTaskScheduler scheduler;

    ViewBinder(ViewBindingFactory views, ActivityTaskScheduler scheduler) {
        this.views = views;
        this.scheduler = scheduler;
    }

    /**
     * A hooked call on a view, or on an activity (its window's view): bind it.
     */
    void handlePrimary(Object receiver) {
        View view = viewOf(receiver);
        if (view != null) {
            scheduler.runOnView(view, new BindTask(view, true));
        }
    }

    /**
     * A hooked call that changed a view: compute its bound state again.
     */
    void handleSecondary(Object receiver) {
        View view = viewOf(receiver);
        if (view != null) {
            scheduler.runOnView(view, new BindTask(view, false));
        }
    }

    /**
     * A hooked call returned a view: bind it.
     */
    void bindTargetView(Object receiver, View view) {
        if (view != null) {
            scheduler.runOnView(view, new BindTask(view, true));
        }
    }

    private static View viewOf(Object receiver) {
        if (receiver instanceof View) {
            return (View) receiver;
        }
        if (receiver instanceof Activity && ((Activity) receiver).getWindow() != null) {
            return ((Activity) receiver).getWindow().getDecorView();
        }
        return null;
    }

    private final class BindTask extends BaseTask {
        private final View view;
        private final boolean bind;

        BindTask(View view, boolean bind) {
            this.view = view;
            this.bind = bind;
        }

        @Override
        public void run() {
            ViewBinding binding = views.getBinding(view);
            if (binding != null) {
                if (bind) {
                    binding.refresh();
                } else {
                    binding.refreshState();
                }
                return;
            }
            if (!bind) {
                return;
            }
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                ViewBinding ancestor = views.getBinding((View) parent);
                if (ancestor != null) {
                    ancestor.refresh();
                    return;
                }
            }
        }
    }
}
