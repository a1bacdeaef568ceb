/*
 * Thin wrapper over a public HashMap: put replaces the value of an existing key, and get returns
 * null for a missing key, so containsKey is needed to tell a stored null apart.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.HashMap;

/**
 * Key/value map used for analytics payloads and remote config values.
 */
public class DictionaryKeyValue<K, V> {
    public HashMap<K, V> hashMap;

    public DictionaryKeyValue() {
        hashMap = new HashMap<>();
    }

    public void put(K key, V value) {
        hashMap.put(key, value);
    }

    public V get(K key) {
        return hashMap.get(key);
    }

    public boolean containsKey(K key) {
        return hashMap.containsKey(key);
    }

    public int size() {
        return hashMap.size();
    }
}
