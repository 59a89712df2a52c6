package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the view groups whose children are bound by a position the group gives
 * ({@link ViewGroupTracker}): those with a public {@code (View) -> int} method of the hidden names.
 */
class ViewGroupHelper {
    // The hidden method names stay empty, so no group qualifies.
    private static final String[] METHOD_NAMES = {"", ""};

    // The argument is unused.
    ViewGroupHelper(SdkServices session) {
    }

    static boolean isSupportedGroup(View view) {
        return view instanceof ViewGroup && isSupported((ViewGroup) view);
    }

    static boolean isSupported(ViewGroup group) {
        for (String name : METHOD_NAMES) {
            try {
                Class<?> returned = group.getClass().getMethod(name, View.class).getReturnType();
                if (returned == int.class || returned == Integer.class) {
                    return true;
                }
            } catch (NoSuchMethodException e) {
                // not this one
            }
        }
        return false;
    }
}
