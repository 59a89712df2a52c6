/*
 * Records a hooked call as an event named by its first argument, using the second argument
 * directly as the attribute map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MapHandler extends HookHandler {
    final AnalyticsCapture dispatcher;

    final EventSource source;

    MapHandler(AnalyticsCapture dispatcher, EventSource source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object receiver, Object[] args) {
        String name = (String) args[0];
        Map map = (Map) args[1];
        // A null map is replaced by an empty one; a non-null map is passed on as is, without a
        // copy.
        if (map == null) {
            map = new HashMap();
        }
        this.dispatcher.recorder.recordEvent(name, this.source, map);
    }
}
