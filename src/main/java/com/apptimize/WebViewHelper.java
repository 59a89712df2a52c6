package com.apptimize;

import android.view.View;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Notes the web views met while binding; their content is not bound as views.
 */
class WebViewHelper {
    final ViewTracker2 factory;
    final ClassLoader loader;
    final AppConfig2 session;
    private final Set<View> webViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    WebViewHelper(ViewTracker2 factory, ClassLoader loader, AppConfig2 session) {
        this.factory = factory;
        this.loader = loader;
        this.session = session;
    }

    static boolean isWebView(View view) {
        return view instanceof WebView;
    }

    synchronized void prepare(View view) {
        if (isWebView(view)) {
            webViews.add(view);
        }
    }

}
