package com.taltavik.gamemanager.collisions;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Collision layers: the collisions registered under each layer name. init starts every game and
 * every world with no layers.
 */
public class CollisionManager {
    public static DictionaryKeyValue<String, ArrayList<Collision>> layers;

    public static void init() {
        layers = new DictionaryKeyValue<String, ArrayList<Collision>>();
    }
}
