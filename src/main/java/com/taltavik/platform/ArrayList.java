/*
 * Thin wrapper that forwards every call to the public java.util.ArrayList in items, so callers can
 * also reach that list directly. iterator wraps the list's own iterator in the platform Iterator.
 */
package com.taltavik.platform;

/**
 * Index-based list over java.util.ArrayList; elements are removed by value or by index.
 */
public class ArrayList<E> {
    public java.util.ArrayList<E> items;

    public ArrayList() {
        items = new java.util.ArrayList<E>();
    }

    public ArrayList(int capacity) {
        items = new java.util.ArrayList<E>(capacity);
    }

    public int size() {
        return items.size();
    }

    public E get(int index) {
        return items.get(index);
    }

    public void add(E object) {
        items.add(object);
    }

    public void addAll(ArrayList<? extends E> other) {
        items.addAll(other.items);
    }

    /**
     * In a list of Integer, a call with an int argument picks remove(int) and removes by index.
     * Pass an Integer object to remove by value.
     */
    public boolean remove(Object object) {
        return items.remove(object);
    }

    public E remove(int index) {
        return items.remove(index);
    }

    /**
     * Same as remove(int): it always removes by index, whatever the element type.
     */
    public E removeAt(int index) {
        return items.remove(index);
    }

    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    public boolean contains(Object object) {
        return items.contains(object);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Removing through the returned iterator removes from this list.
     */
    public Iterator<E> iterator() {
        return new Iterator<E>(items.iterator());
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
