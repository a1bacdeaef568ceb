/*
 * Wraps a LinkedHashMap, so getAllKeys lists keys in first-insertion order; putting an existing
 * key again replaces its value without moving the key.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.LinkedHashMap;

/**
 * Typed key/value map that lists its keys in insertion order.
 */
public class DictionaryKeyValueTyped<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public DictionaryKeyValueTyped() {
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    public Object[] getAllKeys() {
        return map.keySet().toArray();
    }
}
