/*
 * Checks world rules on the running game: the unlock threshold of each world and the world it
 * unlocks, a bought world's gem price, the shop screen shown when gems run short, and that a
 * world's save data lives under its own key prefix. The tests change shared statics and stored
 * keys, such as selectedWorld, sourceAndSkinMode and worldPrefix, and restore the statics in
 * finally blocks.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.ScreenInsufficientGems;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules worlds rest on: unlock thresholds and order, gem prices, per-world save keys. */
public class WorldRulesTest {

    @Test
    public void eachWorldUnlocksTheNextAtItsOwnThreshold() {
        GameHarness.start();
        // Each row holds a world, the threshold expected while it is selected, and the world it
        // unlocks. The factory is last and unlocks none.
        String[][] worlds = {{"farm", "20", "restaurant"}, {"restaurant", "15", "zoo"}, {"zoo", "15", "factory"}, {"factory", "12", null}};
        String before = ViewWorldSelect.selectedWorld;
        try {
            for (String[] w : worlds) {
                GameHarness.run(() -> {
                    ViewWorldSelect.selectedWorld = w[0];
                    // The next world's key is cleared first, so the stored "true" checked below
                    // comes from this save and not from an earlier run.
                    if (w[2] != null) Storage.removeKey(w[2] + "_unlocked");
                    ViewWorldSelect.saveSelectedWorldUnlock();
                });
                // The world name is the assertion message, so a failing row names its world.
                assertEquals(w[0], Integer.parseInt(w[1]), (int) GameHarness.call(GameConfigManager::getNextWorldUnlockThreshold));
                if (w[2] != null) assertEquals("true", GameHarness.call(() -> Storage.getString(w[2] + "_unlocked", "false")));
            }
            // After all four saves, world select itself counts as unlocked, both in memory and in
            // storage.
            assertTrue(GameStorageManager.worldSelectUnlocked);
            assertEquals("true", GameHarness.call(() -> Storage.getString("unlockedWorldSelect", "false")));
        } finally {
            ViewWorldSelect.selectedWorld = before;
        }
    }

    @Test
    public void withGemsAnUnlockedWorldCostsItsPriceAndTooFewGemsOpenTheShop() {
        GameHarness.open(600);
        GameHarness.run(() -> TutorialManager.getInstance().complete());
        // The zoo is forgotten, then the farm and restaurant unlocks are saved, so the zoo starts
        // unlocked but not bought.
        WorldSelectJobsTest.forgetWorld("zoo");
        GameHarness.run(() -> {
            for (String world : new String[]{"farm", "restaurant"}) {
                ViewWorldSelect.selectedWorld = world;
                ViewWorldSelect.saveSelectedWorldUnlock();
            }
            ViewWorldSelect.selectedWorld = "farm";
        });
        Game.sourceAndSkinModes mode = Game.sourceAndSkinMode;
        try {
            // Gem mode is set before view 602 opens, and the zoo's price is checked as 50 below.
            Game.sourceAndSkinMode = Game.sourceAndSkinModes.coinsAndGems;
            GameHarness.open(602);
            ViewWorldSelect view = (ViewWorldSelect) GameManager.currentView;
            ViewWorldSelect.WorldButton zoo = WorldSelectJobsTest.button(view, "zoo");
            assertEquals(50, zoo.gemCost);
            GameHarness.waitFor(() -> view.inputEnabled && zoo.unlocked, 10_000);
            // Spending the whole balance of currency 0, the currency the price is checked against
            // below, leaves too few gems for the first tap.
            GameHarness.run(() -> PlayerWallet.spend((int) PlayerWallet.getBalance(0), 0));
            WorldSelectJobsTest.tapButton(zoo);
            GameHarness.waitFor(() -> view.getCurrentScreen() != null, 5_000);
            ScreenInsufficientGems shop = (ScreenInsufficientGems) view.getCurrentScreen();
            assertEquals("WorldSelectButton_3", shop.getViewName());
            assertFalse(zoo.purchased);
            GameHarness.tap(shop.closeButton.getCenterX(), shop.closeButton.getCenterY());
            GameHarness.waitFor(() -> view.getCurrentScreen() == null, 5_000);
            GameHarness.run(() -> PlayerWallet.addCurrency(60, 0, "test"));
            WorldSelectJobsTest.tapButton(zoo);
            assertEquals("true", GameHarness.call(() -> Storage.getString("zoo_purchased", "false")));
            // 60 added to an empty balance, less the 50 price, leaves 10.
            assertEquals(10, (int) PlayerWallet.getBalance(0));
        } finally {
            Game.sourceAndSkinMode = mode;
        }
    }

    @Test
    public void aWorldLoadsItsOwnPrefixedKeysAndMovesAnOldStageArrayToStageKeys() {
        GameHarness.open(602);
        // The current prefix is kept so the finally block can reload the world that was loaded
        // before.
        String prefix = GameStorageManager.worldPrefix;
        try {
            GameHarness.run(() -> {
                Storage.putString("zoo_bank", "{\"income\":\"123\"}");
                // An old-format save: zoo_stage holds a JSON array whose elements are JSON
                // strings, one for each stage.
                Storage.putString("zoo_stage", "[\"{\\\"currentLevel\\\":\\\"4\\\"}\"]");
                GameStorageManager.loadWorld("zoo_");
            });
            assertEquals("123", GameHarness.call(() -> GameStorageManager.getBankValue("income", "10")));
            // loadWorld moved element 0 to zoo_Stage0 with currentLevel 4 intact and removed
            // zoo_stage, which now reads as its default.
            assertEquals(4, new JSONObject(GameHarness.call(() -> Storage.getString("zoo_Stage0", "{}"))).getInt("currentLevel"));
            assertEquals("gone", GameHarness.call(() -> Storage.getString("zoo_stage", "gone")));
            GameHarness.run(() -> GameStorageManager.setBank("income", "124"));
            assertEquals("124", new JSONObject(GameHarness.call(() -> Storage.getString("zoo_bank", "{}"))).getString("income"));
            // The write went only to the prefixed key, so the unprefixed bank does not hold 124.
            assertNotEquals("124", new JSONObject(GameHarness.call(() -> Storage.getString("bank", "{}"))).optString("income"));
        } finally {
            GameHarness.run(() -> GameStorageManager.loadWorld(prefix));
        }
    }
}
