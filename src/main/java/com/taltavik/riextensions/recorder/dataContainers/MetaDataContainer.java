/*
 * Bounded string table shared by recorder containers, so repeated labels are stored once and
 * referenced by index. Keys fill the array in insertion order while indexMap maps each key back to
 * its slot. A parallel counts array records the largest frame count seen per key, and the whole
 * table is written with Java serialization.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class MetaDataContainer implements Serializable
{
    private static final long serialVersionUID = 7029685098267757690L;

    public String name;
    public int count;

    public String[] keys;
    public short[] counts;       //used in spine but not other data container

    public HashMap indexMap;

    public MetaDataContainer(int cap, String dataLabel)
    {
        name = dataLabel;
        keys = new String[cap];
        counts = new short[cap];

        indexMap = new HashMap();
    }

    public void clear()
    {
        Arrays.fill(keys, null);
        indexMap.clear();
        count = 0;
    }

    public int indexOf(String key)
    {
        if (indexMap.containsKey(key))
        {
            return (int) indexMap.get(key);
        }
        return -1;
    }

    /**
     * Ignores keys once capacity is reached and does not check for duplicates, so callers test
     * indexOf first, as the containers do.
     */
    public void add(String key)
    {
        if (count < keys.length)
        {
            keys[count] = key;
            indexMap.put(key, count);
            count++;
        }
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out;

        try
        {
            out = new ObjectOutputStream(bos);
            out.writeObject(this);
            out.flush();
            return bos.toByteArray();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                bos.close();
            }
            catch (IOException ignored) { }
        }
        return null;
    }

    public void writeTo(ObjectOutputStream out)
    {
        try
        {
            out.writeObject(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Raises the stored count only upward and ignores unknown keys: a stored 10 with frameCount 25
     * becomes 25, while 8 leaves it at 10; values over 32767 wrap in the short cast.
     */
    public void updateMaxCount(String key, int frameCount)
    {
        int id = indexOf(key);
        if (id >= 0 && counts[id] < frameCount)
        {
            counts[id]  = (short) frameCount;
        }
    }
}
