package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

import org.json.JSONObject;

/**
 * Geometry and identity of a view for the editor's view tree.
 */
final class ViewGeometry {
    // Guard of KeyedCache's loops; stays 0.
    static int checkFlag = 0;

    private ViewGeometry() {
    }

    /**
     * @return the position of the view's parent in its window, scrolling included
     */
    static Point getOffset(View view) {
        Point offset = new Point(0, 0);
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View p = (View) parent;
            offset.x += p.getLeft() - p.getScrollX();
            offset.y += p.getTop() - p.getScrollY();
        }
        return offset;
    }

    /**
     * @return the view's id, or JSON null when it has none
     */
    static Object describe(View view) {
        int id = view.getId();
        return id == View.NO_ID ? JSONObject.NULL : Integer.valueOf(id);
    }
}
