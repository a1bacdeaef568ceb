// Stand-in for the extensions host (riextensions ExtensionManager): launch/session counters kept
// in local preferences, the last config fetched from the config server, and the dynamic configs.
package com.taltavik.riextensions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExtensionManager {
    public static int launchCount;
    public static int sessionCount;
    public static volatile JSONObject configJson = new JSONObject();
    public static ArrayList dynamicConfigList = new ArrayList();
    /** No store helper here. */
    public static Object iapHelper;

    /**
     * Counts this launch (one launch is one session here) in the local preferences.
     */
    public static void countLaunch() {
        Preferences prefs = Gdx.app.getPreferences("riextensions");
        launchCount = prefs.getInteger("launchCount", 0) + 1;
        sessionCount = prefs.getInteger("sessionCount", 0) + 1;
        prefs.putInteger("launchCount", launchCount);
        prefs.putInteger("sessionCount", sessionCount);
        prefs.flush();
    }

    public static void onMusicEnabled(Object source) {
        System.out.println("[Extensions] music enabled");
    }
}
