package com.apptimize;

import java.lang.reflect.Method;

/**
 * Base of the handlers of intercepted method calls: the interception engine calls {@link #onInvoke} before a
 * registered method runs and {@link #onInvokeResult} after it returned (see {@link MethodHookManager}).
 */
public abstract class HookHandler {
    static boolean enabled = false;

    /**
     * @param method the intercepted method
     * @param receiver the object it was called on, null for a static method
     * @param args its arguments
     */
    public void onInvoke(Method method, Object receiver, Object[] args) {
    }

    /**
     * @param result what the method returned
     */
    public void onInvokeResult(Method method, Object receiver, Object[] args, Object result) {
    }
}
