/*
 * Each shop test points the game at a server that serves an iap_pack, makes the view report too
 * few gems, and waits for the panel the answer creates. The other tests build Panel, Action and
 * RemoteAsset objects directly and check expiry, trigger conditions and stored skins. All of them
 * share the launch's platform Storage.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.DynamicPanels.RemoteAssets.RemoteAsset;
import com.taltavik.IdleGame.DynamicPanels.RemoteAssets.RemoteAssetManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/** The IAP-pack request and the server-driven panels and remote assets. */
public class DynamicPanelJobsTest {

    /**
     * A skin whose cow is replaced as soon as it loads, and whose truck is replaced only once it
     * is equipped.
     */
    static final String REMOTE_ASSET = "{\"type\":\"skin\",\"id\":\"remoteAsset_w1\",\"bundle\":\"Images_dynamicPanels\","
            + "\"assetsToReplaceOnLoad\":[{\"original\":\"cow\",\"replace\":\"cowGold\"}],"
            + "\"assetsToReplaceOnEquip\":[{\"original\":\"truck\",\"replace\":\"truckGold\"}]}";

    static Panel panel(String fields) throws Exception {
        // The fields text is spliced in after the asset entry, so it must start with a comma or be
        // empty.
        return new Panel(new JSONObject("{\"id\":\"w1Panel\",\"asset\":\"none\"" + fields + "}"));
    }

    @Test
    public void theGemShopAsksForAPackAndItsPanelShowsThereAndTakesATap() throws Exception {
        GameHarness.open(600);
        // The start-up config request brought the served pack, whose panel waits for the shop's spot.
        assertEquals("harness-1", GameHarness.call(() -> DynamicIapPanelManager.lastSignature));
        GameHarness.waitFor(() -> DynamicIapPanelManager.readyToShowPanels.size() == 1, 10_000);
        Panel served = GameHarness.call(() -> DynamicIapPanelManager.readyToShowPanels.get(0));
        assertEquals(0, (int) GameHarness.call(() -> DynamicIapPanelManager.activePanels.size()));
        // The try block puts the earlier server back after the request, before the panel is
        // tapped.
        try (AutoCloseable server = GameHarness.backend("{\"iap_pack\":{\"signature\":\"w1-shop\",\"params\":{"
                + "\"assets\":[{\"id\":\"gemPackImage\",\"type\":\"bitmap\",\"path\":\"Images/dynamicPanels/gemPack.png\"}],"
                + "\"bundles\":[\"Images_dynamicPanels\"],\"remoteAssets\":[" + REMOTE_ASSET + "],"
                + "\"panels\":[{\"id\":\"gemPack\",\"asset\":\"gemPackImage\",\"position\":\"640,360\","
                + "\"triggerActions\":[{\"condition\":\"spot=shop\",\"actions\":[\"start\"]}],"
                + "\"clickActions\":[{\"condition\":\"\",\"actions\":[\"fulfillRemote:remoteAsset_w1,dismissShopScreen,finish\"]}]}]}}}")) {
            // onNotEnoughGems sends the pack request to the server opened above.
            GameHarness.run(() -> GameManager.currentView.onNotEnoughGems("W1"));
            // Waiting for a panel other than the served one shows that the new answer's panel was
            // started, not the start-up one.
            GameHarness.waitFor(() -> DynamicIapPanelManager.activePanels.size() == 1 && DynamicIapPanelManager.activePanels.get(0) != served, 10_000);
        }
        Panel shown = GameHarness.call(() -> DynamicIapPanelManager.activePanels.get(0));
        assertEquals("gemPack", shown.panelId);
        // Showing a panel stores its first-show time under startTime_ plus its id, which is the
        // value expireDays counts from.
        assertNotEquals("", GameHarness.call(() -> Storage.getString("startTime_gemPack", "")));
        assertEquals(424, (int) GameHarness.call(() -> GameManager.currentView.getCurrentScreen().id));
        GameHarness.tap(640, 360);
        GameHarness.waitFor(() -> DynamicIapPanelManager.activePanels.size() == 0 && GameManager.currentView.getCurrentScreen() == null, 5_000);
        // fulfillRemote applied the skin's load replacements at once and saved the skin, equip
        // replacements included, under its id.
        assertEquals("cowGold", GameHarness.call(() -> RemoteAssetManager.replacements.get("cow")));
        assertTrue(GameHarness.call(() -> Storage.getString("remoteAsset_w1", "")).contains("truckGold"));
    }

    @Test
    public void aPanelsBuyAsksBillingWhichAnswersUnpaid() throws Exception {
        GameHarness.open(600);
        float gems = GameHarness.call(() -> PlayerWallet.getBalance(0));
        try (AutoCloseable server = GameHarness.backend("{\"iap_pack\":{\"signature\":\"w1-buy\",\"params\":{"
                + "\"assets\":[{\"id\":\"gemPackImage\",\"type\":\"bitmap\",\"path\":\"Images/dynamicPanels/gemPack.png\"}],\"bundles\":[\"Images_dynamicPanels\"],"
                + "\"panels\":[{\"id\":\"gemPackBuy\",\"asset\":\"gemPackImage\",\"position\":\"640,360\","
                + "\"triggerActions\":[{\"condition\":\"spot=shop\",\"actions\":[\"start\"]}],"
                + "\"clickActions\":[{\"condition\":\"\",\"actions\":[\"iapConsumable:gems_pack1\"]}],"
                + "\"buyActions\":[{\"condition\":\"\",\"actions\":[\"fulfill:gems|100\",\"stop\"]}]}]}}}")) {
            GameHarness.run(() -> GameManager.currentView.onNotEnoughGems("W1"));
            GameHarness.waitFor(() -> DynamicIapPanelManager.activePanels.size() == 1 && DynamicIapPanelManager.activePanels.get(0).panelId.equals("gemPackBuy"), 10_000);
        }
        GameHarness.tap(640, 360);
        GameHarness.frames(30);
        // Billing answers unpaid, so the buyActions never run: fulfill adds no gems, and because
        // stop never runs, the panel stays active.
        assertEquals(gems, GameHarness.call(() -> PlayerWallet.getBalance(0)), 0);
        assertFalse(GameHarness.call(() -> Game.adsDisabled));
        assertEquals(1, (int) GameHarness.call(() -> DynamicIapPanelManager.activePanels.size()));
        GameHarness.run(() -> GameManager.currentView.dismiss());
    }

    @Test
    public void aPanelExpiresByDateByLaunchCountOrDaysAfterItWasFirstShown() throws Exception {
        GameHarness.start();
        long now = System.currentTimeMillis(), day = 86_400_000L;
        // expireTime is compared as epoch milliseconds: one second in the past is expired, and one
        // day ahead is not.
        assertTrue(panel(",\"expireTime\":\"" + (now - 1000) + "\"").isExpired());
        assertFalse(panel(",\"expireTime\":\"" + (now + day) + "\"").isExpired());
        // A maximum_launch_count of 0 expires the panel and 1 does not; without a stored
        // first-show time, expireDays does not run out.
        assertTrue(panel(",\"maximum_launch_count\":\"0\"").isExpired());
        assertFalse(panel(",\"maximum_launch_count\":\"1\"").isExpired());
        assertFalse(panel(",\"expireDays\":\"days=1\"").isExpired());
        // With a first-show time two days back, 48 h have passed: days=1 (24 h) has run out, and
        // days=2|hours=1 (49 h) has not.
        GameHarness.run(() -> Storage.putString("startTime_w1Panel", "" + (now - 2 * day)));
        assertTrue(panel(",\"expireDays\":\"days=1\"").isExpired());
        assertFalse(panel(",\"expireDays\":\"days=2|hours=1\"").isExpired());
    }

    @Test
    public void triggerConditionsCompareStoredValuesAndPanelVariables() throws Exception {
        GameHarness.start();
        Panel panel = panel("");
        GameHarness.run(() -> Storage.putString("w1Coins", "150"));
        // @str_ reads the stored string as a number: 150 passes >= and <=, but not >.
        assertTrue(Conditions.checkCondition(panel, "@str_w1Coins>=150"));
        assertFalse(Conditions.checkCondition(panel, "@str_w1Coins>150"));
        assertTrue(Conditions.checkCondition(panel, "@str_w1Coins<=150"));
        assertFalse(Conditions.checkCondition(panel, "@str_w1Missing>0"));
        // #tries+=2 adds 2 to a panel variable that did not exist yet, and @tries then reads it as
        // 2.
        panel.applyOperation("#tries+=2");
        assertTrue(Conditions.checkCondition(panel, "@tries=2"));
        assertFalse(Conditions.checkCondition(panel, "@tries!=2"));
        assertTrue(Conditions.checkCondition(panel, "isExpired@noSuchPanel"));
        // Conditions joined by ; must all hold: @tries=2 passes, but 150<100 fails, so the
        // action's conditions are not met.
        assertFalse(new Action(panel, new JSONObject("{\"condition\":\"@tries=2;@str_w1Coins<100\",\"actions\":[]}")).conditionsMet(panel));
    }

    @Test
    public void aStoredRemoteAssetComesBackAtStartWithItsReplacementsAndUnequips() throws Exception {
        GameHarness.start();
        GameHarness.run(() -> {
            // A separate id keeps this stored asset apart from remoteAsset_w1, which the shop test
            // saves.
            RemoteAsset asset = new RemoteAsset(new JSONObject(REMOTE_ASSET.replace("remoteAsset_w1", "remoteAsset_w1b")));
            asset.save();
            asset.equip();
            RemoteAssetManager.load();
            assertEquals("cowGold", RemoteAssetManager.replacements.get("cow"));
            assertEquals("truckGold", RemoteAssetManager.replacements.get("truck"));
            // The equipped replacement also redirects bundle file lookups, swapping the folder
            // while keeping the file name.
            assertEquals("truckGold/skeleton.json", AssetsBundleManager.getFileHandle("truck/skeleton.json").path());
            RemoteAssetManager.unequip("remoteAsset_w1b");
            assertNull(RemoteAssetManager.replacements.get("truck"));
            // Unequipping drops the equip replacement and stores "false" under the id plus
            // _isEquipped.
            assertEquals("false", Storage.getString("remoteAsset_w1b_isEquipped", ""));
        });
    }
}
