package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the properties and associated values for a {@link View}.
 */
public class ViewTracker implements ViewBinding {
    static final String TAG = ViewTracker.class.getSimpleName();

    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    private final ViewBindingFactory factory;

    final ViewPropertyRegistry lookup;
    private final ActivityTaskScheduler scheduler;
    private final EventForwarder forwarder;

    private List<ViewBinding> children;

    private final WeakReference<View> viewRef;
    private ViewOptions parent;
    Integer index;
    Map<ViewProperty<?, ?, ?>, Object> values;
    /**
     * The cached state for this view and it's subtree.
     */
    ViewState state;
    private Integer stateVersion = null;
    private List<ActionEntry> actions = new ArrayList<ActionEntry>();
    /**
     * When set, rebinding keeps the current parent and index, and updates are skipped unless forced.
     */
    private boolean frozen = false;

    // Set by applyValues so that changes made by this tracker itself are ignored by attachMethod
    boolean updating = false;
    private Set<ViewProperty<?, ?, ?>> activeBindings = new HashSet<ViewProperty<?, ?, ?>>();

    /**
     * Use {@link com.apptimize.ViewBindingFactory} factory to bind views.
     */
    public ViewTracker(View view, ViewOptions parent, Integer index, ViewBindingFactory factory) {
        this.viewRef = new WeakReference<View>(view);
        this.parent = parent;
        this.index = index;
        this.values = new HashMap<ViewProperty<?, ?, ?>, Object>();

        this.factory = factory;
        this.lookup = factory.getPropertyRegistry();
        this.scheduler = factory.getScheduler();
        this.forwarder = factory.getForwarder();

        this.children = new ArrayList<ViewBinding>();
        this.state = ViewState.empty();
    }

    // Xors each character with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void refresh() {
        refreshState();
        children = createChildren();
    }

    @Override
    public void rebind(ViewOptions parent, Integer index) {
        if (!frozen) {
            this.parent = parent;
            this.index = index;
        }

        refreshState();
    }

    @Override
    public void freeze() {
        frozen = true;
    }

    private ViewState computeState() {
        View view = viewRef.get();
        if (view == null) {
            return ViewState.empty();
        }

        return parent.getState().resolve(createBinding(view), new StateRequest(lookup, view, values));
    }

    @Override
    public void refreshState() {
        applyState(computeState());
    }

    private void applyState(ViewState newState) {
        if (this.state.isEmpty() && newState.isEmpty()) {
            return;
        }

        // If we have different state now, refresh any children

        FileLogger.logValue(STRINGS[1] + index + STRINGS[3] +
                this.state.getEntries().size(), viewRef.get());

        this.state = newState;
        for (ViewBinding child : children) {
            child.refreshState();
        }

        for (EntryItem pair : this.state.getEntries()) {
            FileLogger.logField(STRINGS[2], pair);

            forwarder.setKey(pair.getKey());
        }

        this.actions = this.state.getActions();
        attachListener();

        stateVersion = newState.getVersion();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    /**
     * Creates bindings for the direct children of the tracked view.
     */
    protected List<ViewBinding> createChildren() {
        List<ViewBinding> children = new ArrayList<ViewBinding>();
        View view = viewRef.get();
        if (view == null) {
            return children;
        }

        if (view instanceof ViewGroup) {
            // Construct our children
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (factory.isNotOfClass(group.getChildAt(i))) {
                    children.add(factory.bind(group.getChildAt(i), this, i));
                }
            }
        }

        return children;
    }

    /**
     * Recreates the children and updates the old ones against the nodes of the new subtree.
     */
    @Override
    public void refreshChildren() {
        List<ViewBinding> oldChildren = this.children;
        this.children = createChildren();

        Set<ViewOptions> newNodes = new HashSet<>();
        collectNodes(newNodes);

        // Old children that are not among the new nodes get their values reapplied.
        for (ViewBinding binding : oldChildren) {
            binding.updateChildren(false, newNodes);
        }
    }

    @Override
    public void collectNodes(Set<ViewOptions> nodes) {
        for (ViewBinding child : children) {
            nodes.add(child);
            child.collectNodes(nodes);
        }
    }

    /**
     * Converts this tracker and its children to json.
     *
     * @return The json representing the tracker and it's children.
     */
    private JSONObject buildJson() throws JSONException {
        scheduler.assertInCall();

        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject result = describeView(view);

        JSONArray properties = lookup.getProperties(view);
        loadValues(view, properties);

        if (properties.length() == 0) {
            ApptimizeLogger.logVerboseForced(
                    TAG, STRINGS[24] + view.getClass().getName()
            );
        }

        JSONArray childrenJson = new JSONArray();
        for (ViewBinding child : children) {
            childrenJson.put(child.toJson());
        }

        result.put(STRINGS[23], childrenJson);
        result.put(STRINGS[22], properties);

        return result;
    }

    private void loadValues(View view, JSONArray properties) throws JSONException {
        for (int i = 0; i < properties.length(); i++) {
            JSONObject item = properties.getJSONObject(i);
            ViewProperty property = lookup.getProperty(view, item.getString(STRINGS[8]));

            Object value;
            if (values.containsKey(property)) {
                value = values.get(property);
            } else {
                value = item.get(STRINGS[6]);
            }

            item.put(STRINGS[7], value);
        }
    }

    @Override
    public ViewState getState() {
        return state;
    }

    /**
     * Returns a list of {@link AttributeMap} objects identifying this view.
     */
    @Override
    public List<AttributeMap> getBindings() {
        List<AttributeMap> bindings = new ArrayList<AttributeMap>();

        View view = viewRef.get();
        if (view == null) {
            return bindings;
        }

        bindings = parent.getBindings();
        bindings.add(createBinding(view));

        return bindings;
    }

    /**
     * Returns an {@link AttributeMap} describing this view.
     */
    protected AttributeMap createBinding(View view) {
        return AttributeFactory.create(view.getClass(), STRINGS[0], index);
    }

    /**
     * Returns a json object describing this view.
     */
    private JSONObject describeView(View view) throws JSONException {
        Point offset = ViewGeometry.getOffset(view);

        JSONObject result = new JSONObject();

        result.put(STRINGS[21], view.getLeft() + offset.x);
        result.put(STRINGS[14], view.getClass().getName());
        result.put(STRINGS[20], AttributeMap.toJsonArray(getBindings()));
        result.put(STRINGS[13], clickEvents(view));
        result.put(STRINGS[19], viewAttributes(view));
        result.put(STRINGS[17], view.getWidth());
        result.put(STRINGS[16], view.getTop() + offset.y);
        result.put(STRINGS[12], view.getHeight());
        result.put(STRINGS[15], ViewGeometry.describe(view));

        if (view instanceof ViewGroup) {
            result.put(STRINGS[18], ViewUtils.canClipChildren((ViewGroup) view));
        }

        return result;
    }

    /**
     * Returns a json object containing properties and values for this view.
     */
    private JSONObject viewAttributes(View view) {
        return new ViewDescriptor(this, view);
    }


    /**
     * Returns a json array of click event handlers for this view.
     */
    protected JSONArray clickEvents(View view) {
        JSONArray events = new JSONArray();
        if (view.isClickable()) {
            events.put(STRINGS[9]);
        }
        return events;
    }

    /**
     * Update if not frozen.
     */
    @Override
    public void updateChildren(boolean force, Set<ViewOptions> newNodes) {
        if (frozen && (force == false)) {
            return;
        }

        if (!newNodes.contains(this)) {
            resetValues();
        }

        for (ViewBinding child : children) {
            child.updateChildren(false, newNodes);
        }
    }

    /**
     * Reapplies every stored property value to this view.
     */
    private void resetValues() {
        applyValues(Collections.<ViewProperty>emptySet());
    }

    /**
     * Applies the stored values to the view synchronously.
     *
     * @param skipped Properties to be skipped.
     */
    private void applyValues(final Collection<ViewProperty> skipped) {
        // Check that we're on the main thread.
        scheduler.checkThread();

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        boolean oldUpdating = updating;
        updating = true;
        try {
            if (values.isEmpty()) {
                return;
            }

            for (Map.Entry<ViewProperty<?,?,?>, Object> e : values.entrySet()) {
                ViewProperty p = e.getKey();
                if (skipped.contains(p)) {
                    continue;
                }

                boolean doSet = true;
                try {
                    Object currentValue = p.getValue(view);
                    if (JsonUtils.equalsJson(currentValue, e.getValue())) {
                        doSet = false;
                    }
                } catch (ActionException ex) {
                    ApptimizeLogger.logDebugWithThrowable(
                            TAG, STRINGS[4] + p.getName(),
                            ex
                    );
                } catch (JSONException ex) {
                    ApptimizeLogger.logDebugWithThrowable(
                            TAG, STRINGS[5] + p.getName(),
                            ex
                    );
                }

                try {
                    if (doSet) {
                        p.setValue(view, e.getValue());
                    }
                } catch (ActionException ex) {
                    throw sneakyThrow(ex);
                }
            }
        } finally {
            updating = oldUpdating;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Saves the view's current value of a property that already has a saved value. Must be called on the main thread.
     */
    private void saveCurrentValue(final ViewProperty m) {
        if(!AppEnvironment.isOnMainThread()) {
            throw new IllegalStateException(STRINGS[11]);
        }
        if (!values.containsKey(m)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        scheduler.runInline(new PropertyReadRunnable(this, m, view));
    }

    private void attachListener() {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        scheduler.runOnView(view, new AttachListenerTask(this, view));
    }

    /**
     * Saves the view's current value of the property and refreshes the state.
     *
     * @param property   The property whose values should be updated.
     * @param viewGetter The method passed on to the {@link MethodBinder} when it is enabled.
     */
    @Override
    public void attachMethod(ViewProperty property, Method viewGetter) {
        // Ignore methods that we ourselves are calling
        if (updating) {
            return;
        }
        if (activeBindings.contains(property)) {
            return;
        }

        activeBindings.add(property);
        try {
            if (AppConfig.enabled) {
                MethodBinder.bind(property, viewGetter);
            }
            saveCurrentValue(property);
            refreshState();
        } finally {
            activeBindings.remove(property);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void notifyAttached() {
        for (ActionEntry action : actions) {
            if (action.getKind().equals(STRINGS[10])) {
                forwarder.setDuration(action.getValue());
            }
        }
    }

    @Override
    public void notifyDetached() {
        for (ActionEntry action : actions) {
            if (action.getKind().equals(STRINGS[25])) {
                forwarder.setDuration(action.getValue());
            }
        }
    }
}
