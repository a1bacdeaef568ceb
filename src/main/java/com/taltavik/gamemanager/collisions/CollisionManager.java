/*
 * Provides an init entry point whose body is empty; the class keeps no state.
 */
package com.taltavik.gamemanager.collisions;

/**
 * Collision layers; this program registers none.
 */
public class CollisionManager {
    public static void init() {
    }
}
