package com.apptimize;

/**
 * Supplies a value for a key that a map does not hold (AttributeMap.matchCount).
 */
public interface ValueProvider {

    Object getValue(String key);
}
