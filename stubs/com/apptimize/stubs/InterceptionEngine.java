/*
 * Stand-in for the run-time method-interception engine (test support only, not part of the SDK).
 * The real engine rewrites calls to another library's methods; here a call is made through call(...): for a
 * method registered with com.apptimize.MethodHookManager, it calls each handler's onInvoke with the receiver and
 * the arguments, runs the method, then calls each handler's onInvokeResult with the result, as the engine would.
 */
package com.apptimize.stubs;

import com.apptimize.HookHandler;
import com.apptimize.MethodHookManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InterceptionEngine {
    /** The registry the SDK registers its handlers with. */
    private final MethodHookManager hooks = MethodHookManager.getDefault();

    /** Registers a handler for a method, as the SDK does for the methods it hooks. */
    public void register(Method method, HookHandler handler) {
        hooks.register(method, handler);
    }

    /** Calls {@code method} on {@code receiver} (null if static) through the registered handlers. */
    public Object call(Object receiver, Method method, Object... args) throws Exception {
        for (HookHandler handler : hooks.getHandlers(method)) {
            handler.onInvoke(method, receiver, args);
        }
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw (Error) e.getCause();
        }
        for (HookHandler handler : hooks.getHandlers(method)) {
            handler.onInvokeResult(method, receiver, args, result);
        }
        return result;
    }
}
