/*
 * Records a hooked call as an event named by its first argument, storing the second argument in a
 * new map under the key given at construction.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class SingleExtraHandler extends HookHandler {
    final AnalyticsCapture dispatcher;

    final String extraValueKey;

    final EventSource source;

    SingleExtraHandler(AnalyticsCapture dispatcher, String extraValueKey, EventSource source) {
        this.dispatcher = dispatcher;
        this.extraValueKey = extraValueKey;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object object, Object[] args) {
        String name = (String) args[0];
        Map map = new HashMap();
        // A null value leaves the map empty, so the event is recorded without attributes rather
        // than with a null entry.
        if (args[1] != null) {
            map.put(this.extraValueKey, args[1]);
        }
        this.dispatcher.recorder.recordEvent(name, this.source, map);
    }
}
