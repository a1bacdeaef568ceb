/*
 * Hands out the array's items in random order without replacement, so each appears once per cycle.
 * When the pool drains, it refills if refillWhenEmpty is set (the default). It also avoids
 * returning the same item twice in a row while more than one remains, which matters across
 * refills.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class NumberPool<T> {

    public Object[] items;
    public ArrayList pool;

    public boolean refillWhenEmpty;
    public Object lastReturned;
    public boolean disposing = false;

    public NumberPool(T[] array) {
        this(array, true);
    }

    public NumberPool(T[] array, boolean refillWhenEmpty) {
        items = array;
        this.refillWhenEmpty = refillWhenEmpty;
        refill();
    }

    public void dispose(){
        if(disposing){
            return;
        }
        disposing = true;
        items = null;

        if(pool != null) {
            pool.clear();
        }
        pool = null;

        disposing = false;
    }

    public T acquire() {
        // Empty only when refilling is off or the array is empty; callers then get null.
        if (pool.size() == 0)
            return null;
        int index = PlatformService.randomInt(pool.size());
        T item =(T) pool.get(index);
        // avoid handing out the same item twice in a row
        if (item == lastReturned && pool.size() > 1) {
            if (index == 0)
                index++;
            else
                index--;
            item = (T) pool.get(index);
        }
        pool.removeAt(index);

        if (pool.size() == 0 && refillWhenEmpty)
            refill();

        lastReturned = item;

        return item;
    }

    public final void refill() {
        // Appends without clearing, and items must be non-null; it is called at construction and
        // whenever the pool drains.
        if(pool == null)pool = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++)
            pool.add(items[i]);
    }

    @Override
    public String toString() {
        return pool.toString();
    }




}
