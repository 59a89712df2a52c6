/*
 * Records a hooked call as an event named by its first argument. The caller's map is used as the
 * attributes, and the third argument is added under the configured key when it is present.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MapExtraHandler extends HookHandler {
    final AnalyticsCapture dispatcher;

    final String extraValueKey;

    final EventSource source;

    MapExtraHandler(AnalyticsCapture dispatcher, String extraValueKey, EventSource source) {
        this.dispatcher = dispatcher;
        this.extraValueKey = extraValueKey;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object receiver, Object[] args) {
        String name = (String) args[0];
        Map map = (Map) args[1];
        // A null map becomes an empty one, so the recorder always gets a map.
        if (map == null) {
            map = new HashMap();
        }
        if (args[2] != null) {
            // The caller's map is copied before the extra key is added, so this handler does not
            // change it; for example {a=1} with extra 5 under key k records {a=1, k=5}.
            map = new HashMap(map);
            map.put(this.extraValueKey, args[2]);
        }
        this.dispatcher.recorder.recordEvent(name, this.source, map);
    }
}
