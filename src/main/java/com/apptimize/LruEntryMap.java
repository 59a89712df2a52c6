/*
 * An access-ordered map of tracked entries, so the least recently read or written entry is eldest.
 * After each insertion it evicts that entry only when the size exceeds DebugLog.cacheLimit and the
 * entry has nothing pending.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class LruEntryMap extends LinkedHashMap<Long, TrackedEntry> {
    final DebugLog log;
    LruEntryMap(DebugLog logger) {
        super(50 /* initial capacity */, 0.5f, true);
        this.log = logger;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, TrackedEntry> eldest) {
        // Only the eldest entry is checked per insertion; while it is pending, nothing is removed
        // and the map can grow past the limit.
        return size() > DebugLog.cacheLimit && eldest.getValue().pendingCount == 0;
    }
}
