/*
 * Forwards a hooked call's receiver to the ViewBinder's secondary handling, ignoring the method
 * and its arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class SecondaryHandler extends HookHandler {
    final ViewBinder binder;

    SecondaryHandler(ViewBinder viewBinder) {
        this.binder = viewBinder;
    }

    @Override
    public void onInvoke(Method method, Object receiver, Object[] args) {
        this.binder.handleSecondary(receiver);
    }
}
