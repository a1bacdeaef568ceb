/*
 * Checks how remote config values reach the game's statics. A fetch from a local backend fills
 * Game's config. OfflineLevelWallet.loadConfig parses its JSON block into fields and caches it in
 * Storage. applyRemoteConfig falls back to the code's defaults for keys that are missing. Both
 * tests change shared config, so each undoes its change at the end.
 */
package com.taltavik.newgameproject;

import com.taltavik.DesktopStub;
import com.taltavik.GameHarness;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.*;

/** Remote config and the offline-level wallet, through the stand-in config server. */
public class RemoteConfigJobsTest {

    @Test
    public void aFetchBringsTheServersValuesAndTheWalletTakesItsConfig() throws Exception {
        GameHarness.start();
        // The backend is closed by try-with-resources once the fetched values have arrived. The
        // later steps read only the values the game already holds.
        try (AutoCloseable server = GameHarness.backend("{\"remote_config\":{\"offlineLevelWallet\":"
                + "{\"enabled\":\"true\",\"noInternetPopupTime\":\"45\",\"remove_ads_sku\":\"sku_w1\"}}}")) {
            DesktopStub.fetchRemoteConfig();
            GameHarness.waitFor(() -> Game.remoteConfigRefreshed && !Game.getConfigString("offlineLevelWallet").isEmpty(), 10_000);
        }
        // The block's values arrive as strings, such as "true" and "45", and are read into a
        // boolean, an int and a string.
        GameHarness.run(() -> OfflineLevelWallet.loadConfig(true));
        assertTrue(OfflineLevelWallet.enabled);
        assertEquals(45, OfflineLevelWallet.noInternetPopupTime);
        assertEquals("sku_w1", OfflineLevelWallet.removeAdsSku);
        String cached = GameHarness.call(() -> Storage.getString("offlineLevelWallet", ""));
        assertTrue(cached.contains("sku_w1"));
        // Removing the key keeps the fetched block out of later tests that read remote config.
        GameHarness.run(() -> RemoteConfigManager.values.hashMap.remove("offlineLevelWallet"));
    }

    @Test
    public void keysTheServerLeavesOutKeepTheCodesDefaults() {
        GameHarness.start();
        GameHarness.run(() -> {
            // A copy of the map is taken so the finally block can put it back and apply it again,
            // returning the statics to their earlier values.
            HashMap saved = new HashMap(Game.remoteConfigValues.hashMap);
            try {
                Game.remoteConfigValues.hashMap.clear();
                // With an empty map and a failed state, every value takes its default and the
                // config still counts as ready.
                Game.instance.applyRemoteConfig(RemoteConfigManager.RemoteConfigState.failed);
                assertEquals(30, Game.interstitialPopupTime);
                assertEquals(120, Game.rateMeDelay);
                assertEquals(900, GameStorageManager.mediumIdleCapSeconds);
                assertEquals(Game.sourceAndSkinModes.coinsAndAds, Game.sourceAndSkinMode);
                assertTrue(Game.isRemoteConfigReady);
                // One unreadable number stops the shared block: the keys after it keep their values.
                Game.remoteConfigValues.put("interstitialPopupTime", "45");
                Game.remoteConfigValues.put("minBackGroundSeconds", "soon");
                Game.remoteConfigValues.put("rateMeDelay", "60");
                Game.instance.applyRemoteConfig(RemoteConfigManager.RemoteConfigState.fetched);
                assertEquals(45, Game.interstitialPopupTime);
                // Worked through: 45 was read before the unreadable "soon", so it took effect,
                // while the 60 given for rateMeDelay did not, leaving 120.
                assertEquals(120, Game.rateMeDelay);
            } finally {
                Game.remoteConfigValues.hashMap.clear();
                Game.remoteConfigValues.hashMap.putAll(saved);
                Game.instance.applyRemoteConfig(RemoteConfigManager.RemoteConfigState.fetched);
            }
        });
    }
}
