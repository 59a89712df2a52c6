/*
 * Tracks a ViewGroup whose child bindings take their index from a method the group itself
 * provides, rather than from the loop position used by the base tracker. The constructor rejects
 * groups that ViewGroupHelper does not support. createChildren walks the children and skips those
 * the factory filters out. It finds the index method by reflection, caches it in childIndexMethod,
 * and binds each child through bindWithDelegate. Reflection failures are logged per child, and
 * that child gets no binding.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewGroupTracker extends ViewTracker {
    private static final String TAG = ViewGroupTracker.class.getSimpleName();

    /**
     * Filled once at class load; entries 3 and 4 name the candidate index methods, entry 5 is the
     * constructor's error message, and 0 to 2 are log messages.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "", "", "", "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Held weakly so the tracker does not keep the group alive; once it is collected,
     * createChildren returns an empty list.
     */
    private final WeakReference<ViewGroup> groupRef;
    private final ViewBindingFactory factory;

    public ViewGroupTracker(ViewGroup group, ViewOptions options, Integer index, ViewBindingFactory factory) {
        super(group, options, index, factory);
        this.groupRef = new WeakReference<ViewGroup>(group);

        // Java requires super(...) first, so an unsupported group still runs the base constructor
        // before this throws.
        if (!ViewGroupHelper.isSupported(group)) {
            throw new IllegalArgumentException(STRINGS[5]);
        }

        // Kept here as well because the base class's factory field is private.
        this.factory = factory;
    }

    // Xors each character with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 13;
                    break;
            }
            // XOR is its own inverse, and the key cycles by position: character 7 uses the key for
            // 7 % 5 = 2.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates bindings for the children of this group, indexed by the group's own child index method.
     */
    @Override
    protected List<ViewBinding> createChildren() {
        List<ViewBinding> children = new ArrayList<ViewBinding>();
        ViewGroup parent = groupRef.get();
        if (parent == null) {
            return children;
        }

        // Construct our children
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Rejected children get no binding, so the result can be shorter than childCount.
            if (factory.isNotOfClass(child)) {
                // Look up the child's index through a method of the group found by reflection.
                int childIndex;
                try {
                    // Tries STRINGS[4] first, then STRINGS[3]; if both are missing, the outer
                    // catch logs and the field stays null, so the next child repeats the lookup.
                    if (childIndexMethod == null) {
                        try {
                            childIndexMethod = parent.getClass().getMethod(STRINGS[4], View.class);
                        } catch (NoSuchMethodException exception) {
                            childIndexMethod = parent.getClass().getMethod(STRINGS[3], View.class);
                        }
                    }
                    // The returned value is unboxed from Integer, so a null result would throw
                    // here.
                    childIndex = (Integer) childIndexMethod.invoke(parent, child);
                    children.add(factory.bindWithDelegate(child, this, childIndex));
                } catch (NoSuchMethodException exception) {
                    ApptimizeLogger.logWarningForced(
                            TAG, STRINGS[2]
                    );
                } catch (IllegalAccessException exception) {
                    ApptimizeLogger.logWarningForcedWithThrowable(
                            TAG, STRINGS[0],
                            exception
                    );
                } catch (InvocationTargetException exception) {
                    ApptimizeLogger.logWarningForcedWithThrowable(
                            TAG, STRINGS[1],
                            exception
                    );
                }
            }
        }

        return children;
    }

    /**
     * Cached per tracker, using the runtime class of the group seen at the first successful
     * lookup.
     */
    private Method childIndexMethod = null;

}
