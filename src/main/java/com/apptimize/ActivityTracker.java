package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Owner of the bound view trees (one root per activity) and of the style set. On resume it binds
 * the activity's window through {@link ViewBindingFactory} on {@link ActivityTaskScheduler}'s UI-thread queue;
 * a new style set is validated ({@link ApplyStylesRunnable}) and handed to every root
 * ({@link ListenerNotifyRunnable} → {@link CacheValue#apply}), which re-resolves the tree: views
 * matched by a view change ({@link EntryItem}) get its value, the others get their saved values back.
 */
public class ActivityTracker implements ActivityHandler {
    static final String TAG = ActivityTracker.class.getSimpleName();

    // Guards of the given loops; they stay false.
    static boolean flag = false;
    static boolean flowFlag = false;

    final ActivityTaskScheduler scheduler;
    final ViewBindingFactory factory;

    final StyleValidator styleValidator = new StyleValidator();
    final StyleSource styleSource = new StyleSource();
    final StyleSet styleSet = new StyleSet();

    final FragmentTracker fragmentTracker = new FragmentTracker();
    final Map<Object, Boolean> fragmentStates = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());
    boolean filterFragments = false;

    private final Map<Activity, CacheValue> roots = new WeakHashMap<Activity, CacheValue>();
    private boolean pending = false;

    /**
     * The style list waiting to be validated into the style set.
     */
    static final class StyleSource {
        private volatile List styles = Collections.emptyList();

        List getStyles() {
            return styles;
        }

        void setStyles(List styles) {
            this.styles = styles;
        }
    }

    /**
     * The style set in force, with a version that grows on each update.
     */
    static final class StyleSet {
        private List styles = Collections.emptyList();
        private int version = 0;

        synchronized void update(List styles) {
            this.styles = Collections.unmodifiableList(new ArrayList<Object>(styles));
            version++;
        }

        synchronized List getStyles() {
            return styles;
        }

        synchronized int getVersion() {
            return version;
        }
    }

    /**
     * Accepts a style list that is not null and holds no null and no view change without a path.
     */
    static final class StyleValidator {
        boolean validate(List styles) {
            if (styles == null) {
                return false;
            }
            for (Object style : styles) {
                if (style == null) {
                    return false;
                }
                if (style instanceof EntryItem && ((EntryItem) style).getSelector().isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Hears the fragments met; nothing reads them, so they are not kept.
     */
    static final class FragmentTracker {
        void track(Object fragment) {
        }
    }

    public ActivityTracker(ClassLoader loader, SdkServices session) {
        this.scheduler = new ActivityTaskScheduler();
        ViewPropertyRegistry lookup = new ViewPropertyRegistry();
        this.factory = new ViewBindingFactory(loader, lookup, scheduler, new EventForwarder(), session);
        ProgressBarBindings.registerBindings(lookup);
        CompoundButtonBinder.register(lookup);
    }

    public ActivityTaskScheduler getScheduler() {
        return scheduler;
    }

    public ViewBindingFactory getFactory() {
        return factory;
    }

    /**
     * Sets the view changes of the enrolled variants (an empty list when there are none): validates
     * them into the style set and re-resolves the bound trees on the UI thread.
     */
    public void setStyles(List styles) {
        styleSource.setStyles(styles);
        applyStyles(true);
    }

    /**
     * Applies the current style list again; with {@code notify}, also to the bound trees.
     */
    void applyStyles(boolean notify) {
        new ApplyStylesRunnable(this, notify).run();
    }

    /**
     * @return the roots of the bound trees
     */
    synchronized List<CacheValue> getRoots() {
        return new ArrayList<CacheValue>(roots.values());
    }

    // Resumed.
    @Override
    public void activityResumed(final Activity activity) {
        scheduler.onResume(activity);
        scheduler.runLater(new BaseTask() {
            @Override
            public void run() {
                bindActivity(activity);
            }
        });
    }

    // Paused.
    @Override
    public void activityPaused(Activity activity) {
        scheduler.onPause(activity);
    }

    // Stopped: a finishing activity's tree is dropped.
    @Override
    public synchronized void activityStopped(Activity activity) {
        if (activity.isFinishing()) {
            roots.remove(activity);
        }
    }

    /**
     * Binds the activity's window, or brings an existing binding up to date. UI thread.
     */
    void bindActivity(Activity activity) {
        if (activity.getWindow() == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        CacheValue root;
        boolean created = false;
        synchronized (this) {
            root = roots.get(activity);
            if (root == null) {
                root = new CacheValue(this, activity);
                roots.put(activity, root);
                created = true;
            }
        }
        if (created) {
            root.apply(styleSet);
            decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    markPending();
                }
            });
        }
        boolean existed = factory.getBinding(decor) != null;
        ViewBinding binding = factory.bind(decor, root, null);
        if (existed) {
            binding.refreshChildren();
        }
        root.setBinding(binding);
    }

    private void markPending() {
        synchronized (this) {
            if (pending) {
                return;
            }
            pending = true;
        }
        scheduler.runLater(new FlushPendingRunnable(this));
    }

    /**
     * Binds the views added since the trees were bound (adapter rows, fragments). UI thread.
     */
    void flushPending() {
        synchronized (this) {
            pending = false;
        }
        for (CacheValue root : getRoots()) {
            ViewBinding binding = root.getBinding();
            View view = root.getView();
            if (binding != null && view != null) {
                bindNew(view);
            }
        }
    }

    // Refreshes the children of each bound group that has an unbound child.
    private void bindNew(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        ViewBinding binding = factory.getBinding(group);
        if (binding == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (factory.getBinding(group.getChildAt(i)) == null) {
                binding.refreshChildren();
                return;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            bindNew(group.getChildAt(i));
        }
    }

    /**
     * @return the binding of the nearest bound ancestor of a fragment's root view, or null
     */
    ViewOptions fragmentParent(Object fragment, View root, Integer position) {
        for (ViewParent parent = root.getParent(); parent instanceof View; parent = parent.getParent()) {
            ViewBinding binding = factory.getBinding((View) parent);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    /**
     * Binds a fragment's root view under the given parent; with no parent, puts its saved values back.
     */
    void bindFragmentView(ViewOptions parent, View root) {
        if (parent == null) {
            ViewBinding binding = factory.getBinding(root);
            if (binding != null) {
                binding.restore();
            }
            return;
        }
        factory.bind(root, parent, null);
    }

    void forgetFragment(Object fragment, Integer position) {
        fragmentStates.remove(fragment);
    }

    /**
     * Data from the visual editor for the activity: its view tree is brought up to date with the
     * current style set. The data's fields are named by hidden keys, so it carries no readable change.
     */
    void applyWysiwygData(Activity activity, JSONObject data) {
        scheduler.verifyActivity(activity);
        bindActivity(activity);
    }
}
