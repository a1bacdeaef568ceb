package com.taltavik.gamemanager;

/**
 * Keyboard/controller focus for the current view: which selectable element is focused.
 */
public class Selector {
    public static Object selected;

    /**
     * Starts with nothing focused.
     */
    public static void init() {
        selected = null;
    }
}
