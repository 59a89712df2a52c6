/*
 * Forwards a hooked call's receiver to the ViewBinder's primary handling, ignoring the method and
 * its arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class PrimaryHandler extends HookHandler {
    final ViewBinder binder;

    PrimaryHandler(ViewBinder viewBinder) {
        this.binder = viewBinder;
    }

    @Override
    public void onInvoke(Method method, Object receiver, Object[] args) {
        this.binder.handlePrimary(receiver);
    }
}
