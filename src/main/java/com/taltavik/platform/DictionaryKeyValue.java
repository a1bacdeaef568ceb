/*
 * Thin wrapper that forwards to the public HashMap in hashMap. keys and getAllValues copy into new
 * arrays, so changing those arrays leaves the map unchanged, while iterator walks the live key
 * set.
 */
package com.taltavik.platform;

import java.util.HashMap;

/**
 * Map over java.util.HashMap; keys and values can be read out as arrays.
 */
public class DictionaryKeyValue<K, V> {
    public HashMap<K, V> hashMap;

    public DictionaryKeyValue() {
        hashMap = new HashMap<K, V>();
    }

    public DictionaryKeyValue(int capacity) {
        hashMap = new HashMap<K, V>(capacity);
    }

    public void put(K key, V value) {
        hashMap.put(key, value);
    }

    public V get(K key) {
        return hashMap.get(key);
    }

    /**
     * The default is returned only when the key is absent, not when it maps to null.
     */
    public V getOrDefault(K key, V defaultValue) {
        // This makes two lookups: after put("a", null), getOrDefault("a", 5) gives null.
        return hashMap.containsKey(key) ? hashMap.get(key) : defaultValue;
    }

    public boolean containsKey(K key) {
        return hashMap.containsKey(key);
    }

    public V remove(K key) {
        return hashMap.remove(key);
    }

    public void clear() {
        hashMap.clear();
    }

    public int size() {
        return hashMap.size();
    }

    public Object[] keys() {
        // The arrays are Object[] because of generic erasure, so callers cast each element.
        return hashMap.keySet().toArray();
    }

    public Object[] getAllValues() {
        return hashMap.values().toArray();
    }

    /**
     * Walks the keys; removing through the iterator removes the entry.
     */
    public Iterator<K> iterator() {
        return new Iterator<K>(hashMap.keySet().iterator());
    }
}
