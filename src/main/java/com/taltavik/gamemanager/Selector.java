/*
 * init has no body, and no focus state is kept.
 */
package com.taltavik.gamemanager;

/**
 * Keyboard/controller focus for the current view; this program keeps none.
 */
public class Selector {
    public static void init() {
    }
}
