/*
 * Records a hooked call as an analytics event: the first argument is the event name and the second
 * is a Bundle. The bundle's entries are copied into a map of attributes, and the map is passed to
 * the dispatcher's recorder with the configured source.
 */
package com.apptimize;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class BundleMapHandler extends HookHandler {
    final AnalyticsCapture dispatcher;

    final EventSource source;

    BundleMapHandler(AnalyticsCapture dispatcher, EventSource source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object receiver, Object[] args) {
        int flag = AnalyticsCapture.checkFlag;
        Map map = new HashMap();
        String name = (String) args[0];
        // A null or empty name records nothing at all.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // A null bundle still records the event, with an empty attribute map.
        if (args[1] != null) {
            Bundle bundle = (Bundle) args[1];
            Iterator iterator = bundle.keySet().iterator();
            // Copies every bundle entry; a set flag stops after the first one.
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                String key = (String) iterator.next();
                map.put(key, bundle.get(key));
            } while (flag == 0);
        }
        this.dispatcher.recorder.recordEvent(name, this.source, map);
    }
}
