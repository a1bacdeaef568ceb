/*
 * Keeps one static list that the whole program shares. A reset empties it but keeps the same list
 * object, so references held to it stay valid.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

/**
 * The game objects of the running world.
 */
public class GameObjectManager {
    public static ArrayList<GameObject> gameObjects = new ArrayList<GameObject>();

    public static void resetGameObjectManager() {
        gameObjects.clear();
    }
}
