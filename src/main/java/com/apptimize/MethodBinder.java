package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The view methods the method-interception engine is asked to watch, by property.
 */
final class MethodBinder {
    private static final Map<ViewProperty, Method> bound = new ConcurrentHashMap<ViewProperty, Method>();

    private MethodBinder() {
    }

    static void bind(ViewProperty property, Method method) {
        if (property != null && method != null) {
            bound.put(property, method);
        }
    }

}
