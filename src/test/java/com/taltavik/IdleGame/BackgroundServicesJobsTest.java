package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.tools.GameplayRecorderHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import static org.junit.Assert.*;

/** S6 saved progress, S10 analytics events, S12 low-end scale, S14 the gameplay recorder. */
public class BackgroundServicesJobsTest {

    static ViewIdleClickerGamePlay farm() {
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    @Test
    public void s6AReloadedFarmFindsTheBalanceItsLastDepositSaved() {
        GameHarness.open(600);
        String balance = GameHarness.call(() -> {
            farm().wareHouse.depositMoney(new BigDouble(1234));
            return farm().bank.getIncome().toString();
        });
        assertTrue(GameHarness.call(() -> Storage.getString("bank", "")).contains(balance));
        GameHarness.run(() -> Game.changeView(600));
        GameHarness.waitForView(600);
        assertEquals(balance, GameHarness.call(() -> farm().bank.getIncome().toString()));
    }

    @Test
    public void s6AnOldStageArrayMovesToOneKeyPerStageAndABadBalanceLoadsAsZero() {
        GameHarness.start();
        // One step, so the running world saves nothing under the test's prefix meanwhile.
        GameHarness.run(() -> {
            String world = GameStorageManager.worldPrefix;
            try {
                Storage.putString("w1_stage", "[\"{\\\"currentLevel\\\":\\\"7\\\"}\"]");
                Storage.putString("w1_bank", "{\"income\":\"-5\"}");
                GameStorageManager.loadWorld("w1_");
                assertEquals("7", GameStorageManager.getStageValue(0, "currentLevel", "1"));
                assertEquals("{\"currentLevel\":\"7\"}", Storage.prefs.getString("w1_Stage0", ""));
                assertFalse(Storage.prefs.contains("w1_stage"));
                assertEquals(0.0, new Bank().getIncome().toDouble(), 0);
                assertEquals(0.0, BigDouble.parse(GameStorageManager.getBankValue("income", "")).toDouble(), 0);
            } finally {
                GameStorageManager.loadWorld(world);
            }
        });
    }

    @Test
    public void s5StageAndAgentRangesInAWorldConfigExpandToOneEntryPerStage() {
        GameHarness.start();
        GameHarness.run(() -> {
            try {
                GameConfigManager.stageSequence = new JSONArray("[\"chicken\",\"cow_1-3_7\"]");
                GameConfigManager.maxAgentCount = new JSONObject("{\"chicken\":15,\"cow_1-4\":[2,3],\"pig_5\":7}");
                GameConfigManager.buildStageSequence();
                GameConfigManager.expandMaxAgentCount();
                assertEquals("[\"chicken\",\"cow1\",\"cow2\",\"cow3\",\"cow7\"]", GameConfigManager.stageSequence.toString());
                JSONObject expanded = new JSONObject("{\"chicken\":15,\"cow1\":2,\"cow2\":3,\"cow3\":3,\"cow4\":3,\"pig5\":7}");
                assertTrue(GameConfigManager.maxAgentCount.toString(), GameConfigManager.maxAgentCount.similar(expanded));
            } finally {
                GameConfigManager.loadConfig(GameConfigManager.currentConfigName);
            }
        });
    }

    @Test
    public void s10TheFarmsFirstStageUnlockReachesTheEventLog() throws Exception {
        GameHarness.start();
        long since = ManagementFactory.getRuntimeMXBean().getStartTime();
        String log = GameHarness.call(() -> AnalyticsManager.client.readFile(AnalyticsManager.EVENT_LOG));
        assertTrue(Arrays.stream(log.split("\n")).anyMatch(line -> line.contains(" stage_unlocked ")
                && line.contains("\"world\":\"farm\"") && Long.parseLong(line.substring(0, line.indexOf(' '))) >= since));
    }

    @Test
    public void s12LowEndConfigTakesTheFirstRamRangeThatFitsAndAnyErrorTurnsItOff() {
        GameHarness.start();
        GameHarness.run(() -> {
            try {
                float ram = GameGDX.instance.platform.getTotalRam();
                Game.remoteConfigValues.put("lowEndConfigs", "{\"lowEndConfigs\":[{\"ramRange\":\"0-" + ram / 2 + "\",\"packerScale\":\"0.25\"},"
                        + "{\"ramRange\":\"0-" + (ram + 1) + "\",\"packerScale\":\"0.5\"},{\"ramRange\":\"0-99999\",\"packerScale\":\"0.1\"}]}");
                LowEndDeviceConfigManager.init();
                LowEndDeviceConfigManager.loadConfig();
                assertEquals(0.5f, LowEndDeviceConfigManager.getScaleFor("Images/GameObjects/animals/cow"), 0);
                assertEquals(1f, LowEndDeviceConfigManager.getScaleFor("Images/GUI/buttons"), 0);
                Game.remoteConfigValues.put("lowEndConfigs", "{\"lowEndConfigs\":[{\"ramRange\":\"0-x\"}]}");
                LowEndDeviceConfigManager.loadConfig();
                assertEquals(1f, LowEndDeviceConfigManager.getScaleFor("Images/GameObjects/animals/cow"), 0);
            } finally {
                Game.remoteConfigValues.hashMap.remove("lowEndConfigs");
                LowEndDeviceConfigManager.init();
                LowEndDeviceConfigManager.loadConfig();
            }
        });
    }

    @Test
    public void s14TheFarmRecordsItsPlayAndStartsANewRecordingEachInterval() {
        GameHarness.open(600);
        GameHarness.frames(20);
        int frames = GameHarness.call(() -> GameplayRecorder.frameCount);
        assertTrue(GameHarness.call(() -> GameplayRecorder.recording) && frames >= 20);
        GameHarness.run(() -> ViewIdleClickerGamePlay.lastActivityTime -= GameplayRecorderHandler.recordingIntervalSeconds * 1000L);
        GameHarness.frames(2);
        assertTrue(GameHarness.call(() -> GameplayRecorder.frameCount) < 10);
    }
}
