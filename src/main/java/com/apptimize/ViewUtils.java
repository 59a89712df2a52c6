/*
 * Returns a ViewGroup's clip-children setting. The NewApi lint check is suppressed, so this method
 * does not check the platform level itself.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ViewUtils {

    @SuppressLint("NewApi")
    public static boolean canClipChildren(ViewGroup view)
    {
        return view.getClipChildren();
    }

}
