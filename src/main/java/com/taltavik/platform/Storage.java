/*
 * Wraps two libGDX preference stores. Keys listed in localKeys go to a separate local store that
 * is flushed on every write; all other keys go to the main store. While the tutorial is enabled,
 * main-store writes are not flushed but kept in pendingWrites, which getString consults first,
 * until flushPrefs runs. initPrefs must be called before any read or write.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage {
    public static com.badlogic.gdx.Preferences prefs;
    public static Preferences localPrefs;
    public static java.util.HashSet localKeys;
    public static boolean cacheDirty;
    public static HashMap pendingWrites;

    static {
        Storage.pendingWrites = new HashMap();
    }

    public static void flushPrefs() {
        try {
            // pendingWrites is cleared only after a successful flush; on failure the stack trace
            // is printed and the entries remain.
            cacheDirty = false;
            Storage.prefs.flush();
            Storage.pendingWrites.clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map getAllPrefs() {
        Map list = null;
        try {
            // Reads only the main store, and returns null if reading it fails.
            list = Storage.prefs.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void initPrefs() {
        localKeys = new java.util.HashSet();
        // Store names derive from a fixed project name with spaces replaced by underscores; the
        // local store adds a _local suffix.
        String projectname = "Idle_Farm".replace(" ", "_");
        prefs = Gdx.app.getPreferences("com.taltavik." + projectname);
        localPrefs = Gdx.app.getPreferences("com.taltavik." + projectname + "_local");
    }

    /**
     * A pending tutorial write wins over the stored value. Local keys are read from localPrefs.
     */
    public static String getString(String key, String defaultvalue) {
        try {
            if (pendingWrites.containsKey(key)) {
                return (String)pendingWrites.get(key);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (localKeys.contains(key)) {
            return localPrefs.getString(key, defaultvalue);
        }
        return prefs.getString(key, defaultvalue);
    }

    public static void putString(String key, String value) {
        if (localKeys.contains(key)) {
            localPrefs.putString(key, value);
            localPrefs.flush();
        }
        else {
            prefs.putString(key, value);
            if (!Game.isTutorialEnabled) {
                flushPrefs();
            }
            else {
                cacheDirty = true;
                pendingWrites.put(key, value);
            }
        }
    }

    public static void removeKey(String key) {
        if (localKeys.contains(key)) {
            localPrefs.remove(key);
            localPrefs.flush();
        }
        else {
            prefs.remove(key);
            prefs.flush();
        }
    }
}
