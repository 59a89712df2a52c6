package com.apptimize;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of intercepted methods: the handlers ({@link HookHandler}) each method is hooked with. The
 * run-time interception engine looks a called method up here and calls its handlers.
 */
public class MethodHookManager {
    private static final MethodHookManager shared = new MethodHookManager();

    private final Map<Method, List<HookHandler>> hooks = new ConcurrentHashMap<Method, List<HookHandler>>();

    /**
     * @return the registry the SDK registers its handlers with
     */
    public static MethodHookManager getDefault() {
        return shared;
    }

    public void register(Method method, HookHandler handler) {
        hooks.computeIfAbsent(method, m -> new CopyOnWriteArrayList<HookHandler>()).add(handler);
    }

    /**
     * Hooks every method of the named class with the given name and number of parameters (any number if
     * {@code parameterCount} is negative).
     *
     * @return how many methods were hooked; 0 if the class is not present
     */
    public int register(String className, String methodName, int parameterCount, HookHandler handler) {
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return 0;
        }
        int count = 0;
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(methodName)
                    && (parameterCount < 0 || method.getParameterTypes().length == parameterCount)) {
                register(method, handler);
                count++;
            }
        }
        return count;
    }

    /**
     * @return the handlers of the method, in registration order
     */
    public List<HookHandler> getHandlers(Method method) {
        List<HookHandler> handlers = hooks.get(method);
        return handlers == null ? Collections.<HookHandler>emptyList() : handlers;
    }

}
