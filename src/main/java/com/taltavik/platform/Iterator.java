/*
 * Forwards to the wrapped java.util.Iterator, so its rules hold: next throws once hasNext is
 * false, and remove may be called at most once per next.
 */
package com.taltavik.platform;

/**
 * Walks a collection of the platform layer; remove() removes the element last returned by next().
 */
public class Iterator<T> {
    public java.util.Iterator<T> iterator;

    public Iterator(java.util.Iterator<T> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public T next() {
        return iterator.next();
    }

    public void remove() {
        iterator.remove();
    }
}
