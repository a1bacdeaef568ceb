/*
 * Lazily built single instance that keeps the set of key codes currently held down, updated from
 * press and release events.
 */
package com.taltavik.debug;

import java.util.HashSet;

/**
 * Debug-build key handler: keeps which keys are held down.
 */
public class DebugEntityEditor {
    private static DebugEntityEditor instance;

    private final HashSet<Integer> heldKeys = new HashSet<>();

    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }

    public void keyPressed(int keyCode, int modifiers) {
        // A repeated press of a key already held adds nothing, and modifiers are not kept.
        heldKeys.add(keyCode);
    }

    public void keyReleased(int keyCode, int modifiers) {
        heldKeys.remove(keyCode);
    }
}
