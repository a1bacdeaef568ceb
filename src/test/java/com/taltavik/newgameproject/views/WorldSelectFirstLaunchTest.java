/*
 * Starts the game once for the whole class over a prepared save. It then enters the restaurant
 * from world select and opens its achievements screen. Every achievement panel must carry the
 * restaurant_ key prefix when the restaurant is the first world entered.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.Achievements.AchievementPanel;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.ViewIdleRestaurantGamePlay;
import com.taltavik.gamemanager.GameManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.*;

/**
 * A launch over a save with world select unlocked and the restaurant bought: the splash goes to
 * world select (602), and the restaurant is the first world entered.
 */
public class WorldSelectFirstLaunchTest {

    @BeforeClass
    public static void launch() {
        Properties saved = new Properties();
        saved.setProperty("unlockedWorldSelect", "true");
        // Sets restaurant_unlocked, restaurant_purchased and restaurant_lockedToUnlockedShown to
        // true, so the restaurant can be entered with a single tap.
        for (String key : new String[]{"_unlocked", "_purchased", "_lockedToUnlockedShown"}) saved.setProperty("restaurant" + key, "true");
        // An empty config JSON, this save, and view 602 as the view to reach.
        GameHarness.start("{}", saved, 602);
    }

    @Test
    public void theRestaurantEnteredFirstListsItsOwnAchievements() {
        ViewWorldSelect view = GameHarness.call(() -> (ViewWorldSelect) GameManager.currentView);
        GameHarness.waitFor(() -> view.inputEnabled, 10_000);
        WorldSelectJobsTest.tapButton(WorldSelectJobsTest.button(view, "restaurant"));
        GameHarness.waitForView(603);
        ViewIdleRestaurantGamePlay restaurant = GameHarness.call(() -> (ViewIdleRestaurantGamePlay) GameManager.currentView);
        GameHarness.tapBox(() -> restaurant.achievementButton.collision, null);
        GameHarness.waitFor(() -> GameManager.currentView.getCurrentScreen() instanceof ScreenAchievements, 5_000);
        ScreenAchievements screen = GameHarness.call(() -> (ScreenAchievements) GameManager.currentView.getCurrentScreen());
        // At least one panel is required, so the loop below cannot pass without checking anything.
        assertTrue(GameHarness.call(() -> screen.panels.size()) > 0);
        for (int i = 0; i < screen.panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel) screen.panels.get(i);
            assertEquals("restaurant_", panel.achievement.keyPrefix);
        }
    }
}
