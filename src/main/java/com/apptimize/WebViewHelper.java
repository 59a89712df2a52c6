package com.apptimize;

import android.view.View;
import android.webkit.WebView;

/**
 * Tells web views apart; their content is not bound as views ({@link WebViewBinding}).
 */
class WebViewHelper {

    // The arguments are unused.
    WebViewHelper(ViewBindingFactory factory, ClassLoader loader, SdkServices session) {
    }

    static boolean isWebView(View view) {
        return view instanceof WebView;
    }

    // Nothing to prepare: web views need no set-up before binding.
    void prepare(View view) {
    }
}
