/*
 * Keeps saved state for the selected world in Storage under keys prefixed with worldPrefix, and
 * mirrors it in static JSON objects. loadWorld must run before any getter or save: it sets the
 * prefix, measures the time since the last session, and reads the warehouse, bank, progress and
 * per-stage data. Each save writes its whole section back as a JSON string and stamps
 * lastSessionTimeMillis. Tutorial and cam-shake flags mostly use keys without a world prefix, and
 * the boost timers are keyed by ViewWorldSelect.selectedWorld.
 */
package com.taltavik.IdleGame;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStorageManager {
    public static boolean worldSelectOpened;
    public static boolean tutorialShown, truckTapTutorialShown, chickenTapTutorialShown, worldSelectTutorialShown, conveyorTutorialShown, worldSelectUnlocked;
    public static JSONObject warehouseData, bankData;
    public static JSONArray stageData;
    public static JSONObject progressData;
    /**
     * lastSessionTime and elapsedSinceLastSession are in milliseconds and are set by loadWorld.
     * The remaining values here are fixed starting values.
     */
    public static long lastSessionTime, elapsedSinceLastSession, productionBoostSeconds = 320, longIdleCapSeconds = 7200, shortIdleCapSeconds = 180, mediumIdleCapSeconds = 900;
    public static int truckVariant = 0;
    /**
     * The prefix is "" for the farm world and values such as "factory_" for the others, as mapped
     * by getWorldName.
     */
    public static String worldPrefix;

    public static boolean camShakeDone = false;   //used for cam shake

    public static void setProgress(String name, String value) {
        saveValue(name, value, "progress", -1);
    }

    /**
     * A "type" entry is never saved for a stage.
     */
    public static void setStage(int index, String name, String value) {
        if(name.equals("type"))
            return;
        saveValue(name, value, "stage", index);
    }

    /**
     * loadWorld reads this key back, defaulting to 0.
     */
    public static void saveTruckVariant(int variant) {
        truckVariant = variant;
        Storage.putString(worldPrefix + "truckVariant", "" + variant);
    }

    public static void setWarehouse(String name, String value) {
        saveValue(name, value, "warehouse", -1);
    }

    /**
     * Logs the event on a new thread, so the caller never waits for analytics. Any failure is only
     * logged.
     */
    public static void trackTutorialComplete(final String tutorialType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue<String,String> map=new DictionaryKeyValue<>();
                    map.put("tutorialType",tutorialType);
                    AnalyticsManager.logEvent("tutorialComplete",map,false);
                } catch (Exception e) {
                    //failed to register analytics event
                        Debug.log("Error While Creating Analytics Level clear Event");
                }

            }
        }).start();


    }


    public static void setCamShakeDone(){
        camShakeDone = true;
        Storage.putString("camShakeDoneOnce", "true");
    }

    /**
     * Returns the highest index whose stage object is non-empty, or 0 when none is. Example: with
     * data in stages 0, 1 and 4, it returns 4. After loadWorld, all 999 slots are scanned.
     */
    public static int getLastStageIndex(){
        int lastIndex = 0;
        for (int i = 0; i < stageData.length(); i++) {
            try {
                JSONObject obj = stageData.getJSONObject(i);

                if (obj != null && obj.length() > 0 && (lastIndex < i)) {
                    lastIndex = i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastIndex;
    }
    public static class DataStores {
    }

    /**
     * Returns 0 on a first session, when no timestamp was stored. Otherwise it converts the gap
     * measured at loadWorld to seconds, so 90500 ms gives 90.
     */
    public static long getElapsedSeconds() {
        if (lastSessionTime==0)return 0;
        if(elapsedSinceLastSession > 0)
            return elapsedSinceLastSession / 1000;

        return 0;
    }

    public static int getStageCount() {
        return GameConfigManager.getStageCount();
    }

    /**
     * Any prefix other than the four listed gives "NA".
     */
    public static String getWorldName() {
        switch (worldPrefix){
            case "":
                return "farm";
            case "factory_":
                return "factory";
            case "zoo_":
                return "zoo";
            case "restaurant_":
                return "restaurant";
        }

        return "NA";
    }

    public static void loadWorld(String worldName) {
        worldPrefix = worldName;

        // A missing timestamp defaults to "0", which getElapsedSeconds treats as no previous
        // session.
        lastSessionTime = Long.parseLong(Storage.getString(worldPrefix + "lastSessionTimeMillis", "0"));
        elapsedSinceLastSession = System.currentTimeMillis() - lastSessionTime;

        // The factory world always counts the first-tap tutorial as shown.
        if(worldPrefix.contains("factory"))
            tutorialShown = true;
        else
            tutorialShown = Boolean.parseBoolean(Storage.getString("isTutorialShown", "false"));
        truckVariant = Integer.parseInt(Storage.getString(worldPrefix + "truckVariant", "0"));

        String warehouseString = Storage.getString(worldPrefix + "warehouse", "{}");
        String bankString = Storage.getString(worldPrefix + "bank", "{}");
        String stageString = Storage.getString(worldPrefix + "stage", "[]");
        String progressString = Storage.getString(worldPrefix + "progress", "{}");
        
        try {
            warehouseData = new JSONObject(warehouseString);
            bankData = new JSONObject(bankString);
            progressData = new JSONObject(progressString);
            // stageData is rebuilt from Storage on every world load.
            stageData = new JSONArray();

            JSONArray newStageData = new JSONArray(stageString);
            if(newStageData.length() > 0) {
                // move the old single stage array into one storage key per stage
                for (int i = 0; i < 999 && i < newStageData.length(); i++) {
                    Storage.putString("" + worldPrefix + "Stage" + i, "" + newStageData.getString(i));
                }
                // Removing the old key means the migration runs only once per world.
                Storage.removeKey(worldPrefix + "stage");

                // All 999 slots are always filled, and a slot with no stored key becomes an empty
                // object.
                for (int i = 0; i < 999; i++) {
                    stageData.put(i, new JSONObject(Storage.getString("" + worldPrefix + "Stage" + i, "{}")));
                }
            } else {
                for (int i = 0; i < 999; i++) {
                    stageData.put(i, new JSONObject(Storage.getString("" + worldPrefix + "Stage" + i, "{}")));
                }
            }
            Debug.log("Done Reading Storage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Debug.log("Asdasd");
    }

    public static void loadTutorialFlags() {
        worldSelectUnlocked = Boolean.parseBoolean(Storage.getString("unlockedWorldSelect", "false"));
        truckTapTutorialShown = true;
        Boolean.parseBoolean(Storage.getString("isTapToFastTutorialShownForTruck", "false"));
        chickenTapTutorialShown = true;
        Boolean.parseBoolean(Storage.getString("isTapToFastTutorialShownForChicken", "false"));
        worldSelectTutorialShown = Boolean.parseBoolean(Storage.getString("isWorldSelectTutorialShown", "false"));
        conveyorTutorialShown = true;
        Boolean.parseBoolean(Storage.getString("isConveyorTutorialShown", "false"));
        camShakeDone = Boolean.parseBoolean(Storage.getString("camShakeDoneOnce", "false"));
    }

    public static void setConveyorTutorialShown() {
        Storage.putString("isConveyorTutorialShown", "true");
        conveyorTutorialShown = true;
    }

    /**
     * The analytics event is sent only when the flag was false, so repeat calls log nothing more.
     */
    public static void setChickenTapTutorialShown() {
        if(!chickenTapTutorialShown)
            trackTutorialComplete("TapToFastTutorialChicken");
        chickenTapTutorialShown = true;
        Storage.putString("isTapToFastTutorialShownForChicken", "true");
    }

    public static void setTruckTapTutorialShown() {
        if(!truckTapTutorialShown)
            trackTutorialComplete("TapToFastTutorialTruck");
        truckTapTutorialShown = true;
        Storage.putString("isTapToFastTutorialShownForTruck", "true");
    }

    public static void setTutorialShown() {
        if(!tutorialShown)
            trackTutorialComplete("FirstTap");
        tutorialShown = true;
        // This key carries the world prefix, while loadWorld reads the unprefixed
        // "isTutorialShown".
        Storage.putString("" + worldPrefix + "isTutorialShown", "true");
    }

    public static void setWorldSelectTutorialShown() {
        Storage.putString("isWorldSelectTutorialShown", "true");
        worldSelectTutorialShown = true;
    }

    public static void setWorldSelectUnlocked() {
        Storage.putString("unlockedWorldSelect", "true");
        worldSelectUnlocked = true;
    }

    public static String getBankValue(String key, String defaultValue) {
        return getJsonValue(bankData, key, defaultValue);
    }

    /**
     * Returns defaultValue when the index is past the end (index 3 of a 3-entry array), the entry
     * is null, the key is absent or the value cannot be read as a string.
     */
    public static String getJsonArrayValue(JSONArray jsonArray, int index, String key, String defaultValue) {
        try {
            if (jsonArray.length() < (index + 1))
                return defaultValue;

            JSONObject data = jsonArray.getJSONObject(index);
            if (data == null)
                return defaultValue;
            if (data.has(key)) {
                try {
                    return data.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * A present key whose value getString rejects also yields defaultValue.
     */
    public static String getJsonValue(JSONObject jsonObject, String key, String defaultValue) {
        if(jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * The timer is stored as text under "<selectedWorld>_doubleStageProductionRemainingTime", and
     * a missing key reads as 0.
     */
    public static float getDoubleStageProductionRemainingTime() {
        return Float.parseFloat(Storage.getString("" + ViewWorldSelect.selectedWorld + "_" + "doubleStageProductionRemainingTime" , "0"));
    }

    public static float getDoubleTruckCapacityRemainingTime() {
        return Float.parseFloat(Storage.getString("" + ViewWorldSelect.selectedWorld + "_" + "doubleTruckCapacityRemainingTime" , "0"));
    }

    public static String getProgressValue(String key, String defaultValue) {
        return getJsonValue(progressData, key, defaultValue);
    }

    public static String getStageValue(int index, String key, String defaultValue) {
        return getJsonArrayValue(stageData, index, key, defaultValue);
    }

    public static String getWarehouseValue(String key, String defaultValue) {
        return getJsonValue(warehouseData, key, defaultValue);
    }

    public static void setBank(String name, String value) {
        saveValue(name, value, "bank", -1);
    }

    /**
     * Maps the section name to a slot and writes the whole section back. An unknown section name
     * saves nothing, but the session timestamp below is still updated.
     */
    public static void saveValue(String name, String value, String where, int index) {
        try {
            int location = -1;
            switch (where) {
                case "progress":
                    location = 2;
                    break;
                case "bank":
                    location = 1;
                    break;
                case "warehouse":
                    location = 0;
                    break;
                case "stage":
                    location = 3;
                    break;
            }

            switch (location) {
                case 0: {
                    warehouseData.put(name, value);
                    // The key is the prefix plus the section name, for example
                    // "factory_warehouse", which matches what loadWorld reads.
                    Storage.putString("" + worldPrefix + where, warehouseData.toString());
                    break;
                }
                case 1: {
                    bankData.put(name, value);
                    Storage.putString("" + worldPrefix + where, bankData.toString());
                    break;
                }
                case 2: {
                    progressData.put(name, value);
                    Storage.putString("" + worldPrefix + where, progressData.toString());
                    break;
                }
                case 3: {
                    // A missing stage slot is created empty; JSONArray.put pads any gap before it
                    // with nulls.
                    if (stageData.length() < index + 1) {
                        stageData.put(index, new JSONObject("{}"));
                    }

                    stageData.getJSONObject(index).put(name, value);
                    Storage.putString("" + worldPrefix + "Stage" + index, stageData.getJSONObject(index).toString());
                    // The stage is stored twice: per world as "<prefix>Stage<index>", and under
                    // "Stage_" plus the stage name, a key without the world prefix.
                    Storage.putString("Stage_" + GameConfigManager.getStageName(index), stageData.getJSONObject(index).toString());
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs after every save, even one that failed, and it is the timestamp loadWorld uses
        // to measure idle time.
        Storage.putString("" + worldPrefix + "lastSessionTimeMillis", "" + System.currentTimeMillis());
    }

    public static void setDoubleStageProductionRemainingTime(float remainingTimer) {
        Storage.putString("" + ViewWorldSelect.selectedWorld + "_" + "doubleStageProductionRemainingTime" , ""+remainingTimer);
    }

    public static void setDoubleTruckCapacityRemainingTime(float remainingTimer) {
        Storage.putString("" + ViewWorldSelect.selectedWorld + "_" + "doubleTruckCapacityRemainingTime" , ""+remainingTimer);
    }
}
