/*
 * Creates the ViewBinding of each View and keeps at most one per view in a weak map, so the same
 * view finds its binding again. bind either rebinds the existing binding or picks a kind from the
 * view's type, stores it and refreshes it; bindWithDelegate does the same with DrawerBinding. The
 * constructor builds helpers that register view properties and track adapters and web views, and
 * the static initializer fills keys and TAG before any instance exists.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates the bindings of views and keeps one per view.
 */
public class ViewBindingFactory {
    private static final String TAG;

    private final ViewPropertyRegistry propertyRegistry;

    private final ActivityTaskScheduler scheduler;
    private final EventForwarder forwarder;

    /**
     * Weak keys: an entry goes away once its view is otherwise unreachable, so bindings do not
     * keep discarded views alive. Access goes through the synchronized putBinding and getBinding
     * because WeakHashMap is not thread-safe.
     */
    private final Map<View, ViewBinding> viewStates = new WeakHashMap<>();

    private final SdkServices session;
    private final AdapterListenerRegistry adapterTracker;
    private final ViewGroupHelper viewGroupHelper;
    private final WebViewHelper webViewHelper;
    private final TextViewHelper textViewHelper;
    private final ImageViewHelper imageViewHelper;
    /**
     * The Instance count.
     */
    public static int instanceCount;
    /**
     * Two strings filled by the static initializer: keys[0] is the class name isNotOfClass loads
     * and keys[1] its warning message.
     */
    private static final String[] keys;

    /**
     * Instantiates a new view binding factory.
     *
     * @param loader the loader
     * @param propertyRegistry the registry of view properties
     * @param scheduler the UI-thread scheduler
     * @param forwarder the forwarder of what bound views report
     * @param session the session
     */
    public ViewBindingFactory(
            final ClassLoader loader,
            final ViewPropertyRegistry propertyRegistry,
            final ActivityTaskScheduler scheduler,
            final EventForwarder forwarder,
            final SdkServices session) {

        {
            // Snapshot of the shared counter, written back only when it is incremented below.
            int count = instanceCount;

            // The registry must be set before TextViewHelper is built, since that helper adds its
            // property through getPropertyRegistry during construction.
            this.propertyRegistry = propertyRegistry;
            this.scheduler = scheduler;
            this.forwarder = forwarder;

            this.adapterTracker = new AdapterListenerRegistry(this, session);
            this.viewGroupHelper = new ViewGroupHelper(session);
            this.textViewHelper = new TextViewHelper(this);
            this.imageViewHelper = new ImageViewHelper(this);
            this.webViewHelper = new WebViewHelper(this, loader, session);

            this.session = session;

            // The counter counts instances only while BaseTask.active is set.
            if (BaseTask.active) {
                count++;
                instanceCount = count;
            }
        }
    }

    /**
     * Resolves keys[0] by name on each call; true when the view is not an instance of that class,
     * and also when the class cannot be loaded, after logging keys[1].
     */
    public boolean isNotOfClass(final View v) {
        try {
            Class<?> claz = Class.forName(keys[0]);
            return !claz.isInstance(v);
        }
        catch (ClassNotFoundException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, keys[1], e);
            return true;
        }
    }

    public ViewBinding bind(
            final View v,
            final ViewOptions options,
            final Integer index
    ) {
        {
            final int count = instanceCount;

            // Runs before the lookup, so a web view is prepared whether its binding is new or
            // reused.
            webViewHelper.prepare(v);

            // One binding per view: a view seen before keeps its binding and only gets the new
            // options and index.
            ViewBinding w = getBinding(v);

            // Kinds are tried in order: adapter view, supported view group, web view, then the
            // generic ViewTracker for any other view. With instanceCount at zero the first match
            // is stored, refreshed and returned.
            if (w == null) {
                if (v instanceof AdapterView<?>) {
                    w = new AdapterViewBinding((AdapterView<?>) v, options, index, this);
                    // The adapter tracker learns of the binding as soon as it is created.
                    adapterTracker.register(
                            (AdapterView<?>) v,
                            (AdapterViewBinding) w
                    );
                    if (count == 0) {
                        putBinding(v, w);
                        w.refresh();
                        return w;
                    }
                }

                if (ViewGroupHelper.isSupportedGroup(v)) {
                    w = new ViewGroupTracker((ViewGroup) v, options, index, this);
                    if (count == 0) {
                        putBinding(v, w);
                        w.refresh();
                        return w;
                    }
                }

                if (WebViewHelper.isWebView(v)) {
                    w = new WebViewBinding(v, options, index, this);
                    if (count == 0) {
                        putBinding(v, w);
                        w.refresh();
                        return w;
                    }
                }

                w = new ViewTracker(v, options, index, this);
                // Stored before refresh, so the map already holds the binding while it refreshes.
                putBinding(v, w);
                w.refresh();
                return w;

            } else {
                // Existing binding: update it in place.
                w.rebind(options, index);
                return w;
            }
        }
    }

    /**
     * Bind with delegate view binding.
     *
     * @param v the view
     * @param options the options
     * @param index the index
     * @return the view binding
     */
    public ViewBinding bindWithDelegate(
            final View v,
            final ViewOptions options,
            final Integer index
    ) {
        ViewBinding w = getBinding(v);

        // An existing DrawerBinding is reused: rebind gets a null index and the real index is then
        // set through setIndex.
        if (w != null && w instanceof DrawerBinding) {
            w.rebind(options, null);
            ((DrawerBinding) w).setIndex(index);
            return w;
        }

        // An adapter view or supported group is reported as an error but still gets a
        // DrawerBinding.
        if (v instanceof AdapterView<?> || ViewGroupHelper.isSupportedGroup(v)) {
            session.getErrorReporter().report(ErrorCode.DELEGATE_ON_CONTAINER);
        }

        // Any other binding the view already had is replaced in the map by this one.
        w = new DrawerBinding(v, options, index, this);

        putBinding(v, w);
        w.refresh();

        return w;
    }

    /**
     * Put binding.
     *
     * @param v the view
     * @param w the binding
     */
    public synchronized void putBinding(final View v, final ViewBinding w) {
        viewStates.put(v, w);
    }

    /**
     * Null when the view has no binding yet.
     */
    public synchronized ViewBinding getBinding(final View v) {
        return viewStates.get(v);
    }

    /**
     * Gets the property registry.
     *
     * @return the property registry
     */
    public ViewPropertyRegistry getPropertyRegistry() {
        return propertyRegistry;
    }

    /**
     * Gets the scheduler.
     *
     * @return the scheduler
     */
    public ActivityTaskScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Gets the forwarder.
     *
     * @return the forwarder
     */
    public EventForwarder getForwarder() {
        return forwarder;
    }

    /**
     * Gets the web view helper.
     *
     * @return the web view helper
     */
    public WebViewHelper getWebViewHelper() {
        return webViewHelper;
    }

    // Decodes the string table.
    static {
        // Two passes fill the table: the first, with stage -1, stores slot 0 and moves on to slot
        // 1 with stage 0; the second stores slot 1, then publishes the table as keys and sets TAG,
        // which is why the final TAG is assigned here.
        String[] table = new String[2];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextStage = -1;
        decode:
        while (true) {
            int stage = nextStage;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            // Phase 0 transforms one character; phase 1 checks whether the whole buffer is done.
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int mask;
                        // Each character is XORed in place with a mask picked by its position
                        // modulo 5.
                        switch (pos % 5) {
                            case 0:
                                mask = 54;
                                break;
                            case 1:
                                mask = 8;
                                break;
                            case 2:
                                mask = 48;
                                break;
                            case 3:
                                mask = 85;
                                break;
                            default:
                                mask = 101;
                                break;
                        }
                        work[at] = (char) (ch ^ mask);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    // Once every position is processed, the buffer becomes the decoded string,
                    // interned.
                    String decoded = new String(buffer).intern();
                    switch (stage) {
                        case 0:
                            target[slot] = decoded;
                            keys = table;
                            TAG = ViewBindingFactory.class.getSimpleName();
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextStage = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }
}
