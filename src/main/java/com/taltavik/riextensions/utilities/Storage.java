/*
 * Reads a string from the riextensions preferences, or returns the given default when the key is
 * absent.
 */
package com.taltavik.riextensions.utilities;

import com.badlogic.gdx.Gdx;

/**
 * The extensions' own key/value store (the "riextensions" preferences).
 */
public class Storage {
    public static String getString(String key, String defaultValue) {
        return Gdx.app.getPreferences("riextensions").getString(key, defaultValue);
    }
}
