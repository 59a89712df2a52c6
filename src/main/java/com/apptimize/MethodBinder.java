package com.apptimize;

import java.lang.reflect.Method;

/**
 * Would ask the method-interception engine to watch a view method; called only while
 * {@link AppConfig#enabled}, which stays false, so it does nothing.
 */
final class MethodBinder {
    private MethodBinder() {
    }

    static void bind(ViewProperty property, Method method) {
    }
}
