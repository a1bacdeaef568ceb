/*
 * Decides whether the device runs in low-end mode and what texture packer scale to use. init must
 * run first: it creates the lists and enables low-end mode when total RAM is at most 2. loadConfig
 * may then set the mode and scale from a JSON config entry whose RAM range matches the device, and
 * getScale and getScaleFor are the queries the rest of the game makes.
 */
package com.taltavik.IdleGame;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowEndDeviceConfigManager {
    public static ArrayList configList;
    public static ArrayList excludeList;
    public static boolean lowEndEnabled = true;
    static public float packerScale = 0.75f;


    /**
     * Inclusive RAM range; a minRam of -999 means no lower bound.
     */
    public static class DeviceRamKey {
        public float minRam;
        public float maxRam;

        public DeviceRamKey(float minRam, float maxRam) {
            this.minRam = minRam;
            this.maxRam = maxRam;
        }

        public boolean matchesRam(float ram) {
            if (minRam == -999) {
                return ram <= maxRam;
            }
            return ram >= minRam && ram <= maxRam;

        }
    }

    /**
     * Adds each string once, skipping ones already present; entries that are not strings are
     * logged and skipped.
     */
    static public void loadExcludeList(JSONArray excList) {
        for (int i = 0; i < excList.length(); i++) {
            try {
                if (!excludeList.contains(excList.getString(i))) {
                    excludeList.add(excList.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns packerScale only for paths isAnimationAllowed rejects, that is, animal images while
     * low-end mode is on; every other path gets 1.
     */
    static public float getScaleFor(String path) {
        if (isAnimationAllowed(path)) {
            return 1;
        }
        return getScale();
    }

    static public float getScale() {
        if (lowEndEnabled) {
            return packerScale;
        }
        return 1;
    }

    /**
     * Must run before loadExcludeList or loadConfig, since it creates the lists they use.
     */
    static public void init() {
        configList = new ArrayList();
        excludeList = new ArrayList();
        lowEndEnabled = GameGDX.instance.platform.getTotalRam() <= 2;
        packerScale = 0.75f;
    }

    static public boolean isAnimationAllowed(String zipPath) {
        if (!lowEndEnabled) {
            return true;
        }
        if (zipPath.startsWith("Images/GameObjects/animals")) {
            return false;
        }
        return true;
    }

    static public void loadConfig() {
        try {
            JSONObject deviceConfig = new JSONObject(Game.getConfigString("lowEndConfigs"));
            JSONArray configArr = deviceConfig.getJSONArray("lowEndConfigs");
            for (int i = 0; i < configArr.length(); i++) {
                JSONObject iObj = configArr.getJSONObject(i);
                // Splits only on a hyphen that follows a digit, so "-999-2" gives "-999" and "2"
                // and keeps the leading minus sign.
                String[] ramRange = iObj.getString("ramRange").split("(?<=\\d)-");
                DeviceRamKey deviceKey = new DeviceRamKey(Float.parseFloat(ramRange[0]), Float.parseFloat(ramRange[1]));
                // The first matching entry wins; if none match, lowEndEnabled keeps the value set
                // by init.
                if (deviceKey.matchesRam(GameGDX.instance.platform.getTotalRam())) {
                    lowEndEnabled = true;
                    packerScale = Float.parseFloat(iObj.getString("packerScale"));
                    if (iObj.has("excludeList")) {
                        JSONArray excList = iObj.getJSONArray("excludeList");
                        loadExcludeList(excList);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Disable low end configuration on any error
            lowEndEnabled = false;
            packerScale = 1;
        }

    }
}
