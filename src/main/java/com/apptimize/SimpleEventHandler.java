/*
 * Counts a hooked call as a simple event by its type alone. No name, source or attributes are
 * recorded.
 */
package com.apptimize;

import java.lang.reflect.Method;

class SimpleEventHandler extends HookHandler {
    final AnalyticsCapture dispatcher;

    private SimpleEventHandler(AnalyticsCapture dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onInvoke(Method method, Object object, Object[] args) {
        this.dispatcher.recorder.recordEventType(EventType.SIMPLE_EVENT);
    }

    SimpleEventHandler(AnalyticsCapture dispatcher, HandlerAccess access) {
        this(dispatcher);
    }
}
