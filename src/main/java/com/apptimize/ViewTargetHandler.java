/*
 * Runs after a hooked method returns and passes the receiver and the returned View to
 * ViewBinder.bindTargetView. A result that is not a View is logged as an error instead.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewTargetHandler extends HookHandler {
    /**
     * Format string given the unexpected result as its only argument.
     */
    private static final String logFormat;

    static {
        // The constant is XOR-decoded with a repeating five-value key.
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        logFormat = new String(chars).intern();
    }

    final ViewBinder binder;

    ViewTargetHandler(ViewBinder viewBinder) {
        this.binder = viewBinder;
    }

    @Override
    public void onInvokeResult(Method method, Object object, Object[] args, Object result) {
        // A null result is not an error here; it takes the else branch, because casting null
        // succeeds, and is bound as a null View.
        if (result != null && !(result instanceof View)) {
            ApptimizeLogger.logError(ViewBinder.TAG, String.format(ViewTargetHandler.logFormat, result));
        } else {
            this.binder.bindTargetView(object, (View) result);
        }
    }
}
