/*
 * Holds a public count that getCount reads; the class itself never changes it.
 */
package com.taltavik.gamemanager;

/**
 * Number of plays a view has counted.
 */
public class PlayCounter {
    public int count;

    public int getCount() {
        return count;
    }
}
