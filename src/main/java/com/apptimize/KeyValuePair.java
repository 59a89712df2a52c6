/*
 * A mutable pair that exposes its key and value as public fields.
 */
package com.apptimize;

class KeyValuePair<K, V> {
    public K key;
    public V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
