/*
 * Wraps a raw ConcurrentHashMap in a dictionary-style API. get() casts the stored value to V
 * without a check, and keys() copies the current keys into an array.
 */
package com.taltavik.IdleGame.DynamicPanels;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueConcurrent<K, V>
{
	public ConcurrentHashMap map = new ConcurrentHashMap();

	public void clear()
	{
		map.clear();
	}

	public boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	public V get(Object key)
	{
		return (V) map.get(key);
	}
	
	public Object[] keys()
	{
        Enumeration enumeration = map.keys();
        // The array is sized from size() before the enumeration walks the keys.
        Object[] keys = new Object[map.size()];
        int i = 0;
        while (enumeration.hasMoreElements())
        {
            keys[i] = enumeration.nextElement();
            i++;
        }
        return keys;  

	}

	/**
	 * ConcurrentHashMap rejects null keys and null values with a NullPointerException.
	 */
	public void put(Object key, Object value)
	{
		map.put(key, value);
	}

	public Object remove(Object key)
	{
		return map.remove(key);
	}

	public int size()
	{
		return map.size();
	}
	
	public String toString()
	{
		return map.toString();
	}
	
}
