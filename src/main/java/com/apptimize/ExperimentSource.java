/*
 * Wraps either a cache value or its own copy of a list of attribute maps, and getItems prefers the
 * cache value's maps whenever one is set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ExperimentSource {
    private final CacheValue source;
    private final List<AttributeMap> items;

    public ExperimentSource(CacheValue source, List<AttributeMap> items) {
        this.source = source;

        // Copied so later edits to the caller's list do not show here; a null list stays null.
        this.items = items == null ? null : new ArrayList<>(items);
    }

    public static ExperimentSource ofSource(CacheValue source) {
        return new ExperimentSource(source, null);
    }

    public static ExperimentSource ofItems(List<AttributeMap> items) {
        return new ExperimentSource(null, items);
    }

    public CacheValue getSource() {
        return source;
    }

    public List<AttributeMap> getItems() {
        return source != null ? source.getAttributeMaps() : items;
    }
}
