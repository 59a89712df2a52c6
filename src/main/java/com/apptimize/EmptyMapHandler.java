/*
 * Records a hooked call as an event named by its first argument, with the configured source and a
 * fresh empty attribute map; the name is not checked for emptiness.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

class EmptyMapHandler extends HookHandler {
    final AnalyticsCapture dispatcher;

    final EventSource source;

    EmptyMapHandler(AnalyticsCapture dispatcher, EventSource source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object object, Object[] args) {
        this.dispatcher.recorder.recordEvent((String) args[0], this.source, new HashMap());
    }
}
