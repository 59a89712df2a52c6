/*
 * A keyed store where each key holds an ExperimentSource wrapping either a CacheValue or a list of
 * AttributeMaps, so the value getters and list getters read the same entry. Every method is
 * synchronized on the instance. putValue and putList replace whatever the key held before.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {
    private Map<K, ExperimentSource> cache;

    public KeyedCache(boolean useWeakReference) {
        if (useWeakReference) {
            this.cache = new WeakHashMap<>();
            // The weak map is kept only while ViewGeometry.checkFlag is zero; otherwise the code
            // falls through and a plain HashMap replaces it.
            if (ViewGeometry.checkFlag == 0) {
                return;
            }
        }
        this.cache = new HashMap();
    }

    public synchronized CacheValue getValue(K k) {
        ExperimentSource source = this.cache.get(k);
        // A missing key gives null.
        return source != null ? source.getSource() : null;
    }

    public synchronized void putValue(K k, CacheValue cacheValue) {
        this.cache.put(k, ExperimentSource.ofSource(cacheValue));
    }

    public synchronized List<AttributeMap> getList(K k) {
        ExperimentSource source = this.cache.get(k);
        return source != null ? source.getItems() : null;
    }

    public synchronized void putList(K k, List<AttributeMap> list) {
        this.cache.put(k, ExperimentSource.ofItems(list));
    }

    public synchronized void remove(K k) {
        this.cache.remove(k);
    }

    /**
     * Collects only entries whose getSource is non-null; with a nonzero flag it stops after the
     * first entry and flips BaseTask.toggle.
     */
    public synchronized Collection<CacheValue> values() {
        int flag = ViewGeometry.checkFlag;
        ArrayList result = new ArrayList();
        for (ExperimentSource source : this.cache.values()) {
            if (source.getSource() != null) {
                result.add(source.getSource());
            }
            if (flag != 0) {
                BaseTask.toggle = BaseTask.toggle ^ true;
                break;
            }
        }
        return result;
    }

    public synchronized Set<K> keys() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new HashSet<>(this.cache.keySet());
    }
}
