/*
 * Forwards string loads and key removals to the platform Storage, and answers the device queries
 * with fixed values: offline, no player id and no privacy settings.
 */
package com.taltavik.riextensions.utilities;

import com.taltavik.platform.Storage;

/**
 * Device and storage helpers of the extensions. On the desktop there is no store build, no
 * connectivity service, no player account and no privacy settings screen.
 */
public class Utility {
    public static String loadString(String key, String defaultValue) {
        return Storage.getString(key, defaultValue);
    }

    public static void removeKey(String key) {
        Storage.removeKey(key);
    }

    /**
     * Desktop stand-in: no connectivity service, reported as offline.
     */
    public static boolean isInternetAvailable() {
        return false;
    }

    /**
     * Desktop stand-in: no player account, so no id.
     */
    public static String getPlayerId() {
        return "";
    }

    /**
     * The implementation version of the running build, or "" when it has none.
     */
    public static String getAppVersion() {
        // The version comes from the Implementation-Version entry of the jar manifest; when the
        // manifest lacks it, or the classes run outside a jar, this is null and is returned as "".
        String version = Utility.class.getPackage().getImplementationVersion();
        return version == null ? "" : version;
    }

    /**
     * Desktop stand-in: there is no privacy settings screen.
     */
    public static boolean hasPermissionSettings() {
        return false;
    }
}
