/*
 * Wraps a java.util.LinkedList so that add can be called while items is being iterated. Between
 * beginBuffering and endBuffering, new objects go to a separate pending list and are appended to
 * items, in order, when buffering ends. Every other mutator changes items at once.
 */
package com.taltavik.platform;

import java.util.ListIterator;

public class LinkedList<T> {

    public java.util.ArrayList pendingItems;
    public boolean buffering = false;
    public boolean active = false;
    /*
     * Use this for processing/mutations by iterating on the objects contained starting at zero
     * objects added while buffering are moved here by endBuffering()
     */
    public java.util.LinkedList items;

    public LinkedList()
    {
        items = new java.util.LinkedList<T>();
    }
    /**
     * Starts buffering: objects added from now on go to a fresh pending list
     * and are moved into the main list by endBuffering().
     */
    public void beginBuffering() {
        // A second call before endBuffering replaces the pending list, so objects added since the
        // first call are never moved into items.
        buffering = true;

        //  create a new array to hold mutations
        pendingItems = new java.util.ArrayList();

    }

    public void endBuffering() {
        buffering = false;

        // The null check lets endBuffering run without a matching beginBuffering.
        if (pendingItems != null) {
            // run mutation operations now
            items.addAll(pendingItems);

        }

        pendingItems = null;
    }

    public void clear() {
        items.clear();
    }


    public int size() {
        return items.size();
    }



    public void add(Object object) {

        // if we are in main loop  mutation will cause concurrent modification exception
        // so out all function for manipulate main list
        if (buffering) {
            // active mutation operations add object to pending collection
            // so we do not get java.util.ConcurrentModificationException
            pendingItems.add(object);
        } else {

            // normal
            items.add(object);
        }
    }
    public void insert(int index,Object object)
    {
        //  buffering IS NOT WORKING FOR THIS ,
        // items.add(index,object) , the index will change when anything is added in Buffer

        items.add(index,object); // for now just add here and disregard buffering
    }
    public boolean contains(Object object) {
        return items.contains(object);
    }
    public Object get(int index)
    {
        return items.get(index);
    }
    
    public Object getFirst()
    {
        return items.getFirst();
    }
    public int indexOf(Object object)
    {
        return items.indexOf(object);
    }
    /**
     * The iterator covers items only; objects added while buffering do not appear in it until
     * endBuffering.
     */
    public ListIterator listIterator()
    {
        return items.listIterator();
    }
    
    /**
     * remove, removeAt and clear ignore buffering and change items directly, so calling them while
     * iterating items can still throw ConcurrentModificationException.
     */
    public void remove(Object object) {

        items.remove(object);

    }

    public void removeAt(int index)
    {
        items.remove(index);
    }


    /**
     *
     * @return strings describing contents of object
     */
    @Override
    public String toString()
    {
        return items.toString();
    }
}
