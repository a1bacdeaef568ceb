/*
 * Loads achievement definitions from a per-variant JSON config and keeps them in static
 * collections: a map keyed by achievement name, used by unlock and updateAll, and a list in
 * config-file order for display. init must run before the other methods, since they read the
 * collections it creates. Because all state is static, a later init replaces the collections for
 * every caller.
 */
package com.taltavik.IdleGame.Achievements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.IdleGame.IViewIdle;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class AchievementTracker {
    /**
     * Keyed by achievement name; init fills it, and unlock and updateAll read it.
     */
    public static DictionaryKeyValue achievements;
    /**
     * The same Achievement objects as the map, ordered as their entries appear in the config.
     */
    public static ArrayList achievementList;
    public static JsonValue config;
    public static IViewIdle view;

    public static void clearView() {
        view = null;
    }

    public static ArrayList getAchievementList() {
        return achievementList;
    }

    public static DictionaryKeyValue getAchievements() {
        return achievements;
    }

    /**
     * Walks the ordered list and counts entries whose hasUnclaimedReward flag is set.
     */
    public static int countUnlocked() {
        int count = 0;
        for (int i = 0; i < achievementList.size(); i++) {
            if (((Achievement) achievementList.get(i)).hasUnclaimedReward) {
                count++;
            }
        }
        return count;
    }

    public static void unlock(String key) {
        Achievement achievement = (Achievement) achievements.get(key);
        // Unknown keys and maxed-out achievements are ignored, so calls past the maximum add
        // nothing.
        if (achievement != null && !achievement.isMaxedOut()) {
            achievement.addProgress();
        }
    }

    public static void init(String s, IViewIdle iViewIdle) {
        achievements = new DictionaryKeyValue<>();
        achievementList = new ArrayList<>();
        view = iViewIdle;
        try {
            JsonReader jsonReader = new JsonReader();
            // The path is the prefix s followed by achievements.json, e.g. s = "zoo" reads
            // Configs/zooachievements.json; on failure the error is printed and config keeps its
            // earlier value.
            config = jsonReader.parse(Gdx.files.internal("Configs/" + s + "achievements.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            achievements.put("level", new Achievement("level", s, config.get("level")));
            achievements.put("warehouseLevel", new Achievement("warehouseLevel", s, config.get("warehouseLevel")));
            achievements.put("speedUpGift", new Achievement("speedUpGift", s, config.get("speedUpGift")));
            achievements.put("goldenEggs", new Achievement("goldenEggs", s, config.get("goldenEggs")));
            achievements.put("doubleProduction", new Achievement("doubleProduction", s, config.get("doubleProduction")));
            // In coinsAndGems mode no ads achievement is created, so the ordering loop below finds
            // no match for that config entry and leaves it out of the list.
            if (Game.sourceAndSkinMode != Game.sourceAndSkinModes.coinsAndGems)
                achievements.put("ads", new Achievement("ads", s, config.get("ads")));
            achievements.put("overallDoubleProduction", new Achievement("overallDoubleProduction", s, config.get("overallDoubleProduction")));
            achievements.put("luckyWheel", new Achievement("luckyWheel", s, config.get("luckyWheel")));
            achievements.put("unlockStages", new Achievement("unlockStages", s, config.get("unlockStages")));
            achievements.put("resetStages", new Achievement("resetStages", s, config.get("resetStages")));
            achievements.put("maxoutStages", new Achievement("maxoutStages", s, config.get("maxoutStages")));

            // Keep the order in which the achievements appear in the config file
            for (int i = 0; i < config.size; i++) {
                Achievement achievement = (Achievement) achievements.get(config.get(i).name);
                if (achievement != null) {
                    achievementList.add(achievement);
                }
            }
        } catch (Exception e) {
            // A failure stops the remaining steps, leaving the map and list partly filled; the
            // error is only printed.
            e.printStackTrace();
        }
    }

    public static void updateAll() {
        // Uses map key order and assumes every value is an Achievement, calling saveState once per
        // entry.
        Object[] rewards = getAchievements().keys();

        for (int i = 0; i < rewards.length; i++) {
            Achievement achievement = (Achievement) achievements.get((String) rewards[i]);
            achievement.saveState();
        }
    }
}
