/*
 * Tests that all run in the one launched game; each drives the farm or a manager on the render
 * thread and restores changed shared state in a finally block, so later tests see the real config.
 * They cover range expansion in a world config, the event log, low-end scale by RAM, recording
 * intervals, and how music passes between the menu playlist and the power-up track.
 */
package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.popUps.PowerUpPopUp;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.tools.GameplayRecorderHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * World config, analytics events, low-end scale, the gameplay recorder, music. Saved progress is
 * tested where it is saved: FarmStageJobsTest (trucks, warehouse, levels), FarmStageRulesTest, WorldRulesTest.
 */
public class BackgroundServicesJobsTest {

    /**
     * Casts the current view, so it fails with a ClassCastException unless the farm is running.
     */
    static ViewIdleClickerGamePlay farm() {
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    @Test
    public void stageAndAgentRangesInAWorldConfigExpandToOneEntryPerStage() {
        GameHarness.start();
        GameHarness.run(() -> {
            try {
                GameConfigManager.stageSequence = new JSONArray("[\"chicken\",\"cow_1-3_7\"]");
                GameConfigManager.maxAgentCount = new JSONObject("{\"chicken\":15,\"cow_1-4\":[2,3],\"pig_5\":7}");
                // Example: "cow_1-3_7" becomes cow1, cow2, cow3 and cow7, while "chicken", which
                // has no range, is kept as it is.
                GameConfigManager.buildStageSequence();
                // A list value is spread over the range by position, and its last entry fills the
                // rest: "cow_1-4":[2,3] gives cow1 2, and cow2 to cow4 3 each.
                GameConfigManager.expandMaxAgentCount();
                assertEquals("[\"chicken\",\"cow1\",\"cow2\",\"cow3\",\"cow7\"]", GameConfigManager.stageSequence.toString());
                JSONObject expanded = new JSONObject("{\"chicken\":15,\"cow1\":2,\"cow2\":3,\"cow3\":3,\"cow4\":3,\"pig5\":7}");
                assertTrue(GameConfigManager.maxAgentCount.toString(), GameConfigManager.maxAgentCount.similar(expanded));
            } finally {
                // Reloads the named config so the real stage sequence and agent counts are back
                // for the other tests.
                GameConfigManager.loadConfig(GameConfigManager.currentConfigName);
            }
        });
    }

    @Test
    public void theFarmsFirstStageUnlockReachesTheEventLog() throws Exception {
        GameHarness.start();
        // Only log lines stamped at or after this JVM's start count, so events left in the log by
        // an earlier run cannot make the test pass.
        long since = ManagementFactory.getRuntimeMXBean().getStartTime();
        String log = GameHarness.call(() -> AnalyticsManager.client.readFile(AnalyticsManager.EVENT_LOG));
        assertTrue(Arrays.stream(log.split("\n")).anyMatch(line -> line.contains(" stage_unlocked ")
                && line.contains("\"world\":\"farm\"") && Long.parseLong(line.substring(0, line.indexOf(' '))) >= since));
    }

    @Test
    public void lowEndConfigTakesTheFirstRamRangeThatFitsAndAnyErrorTurnsItOff() {
        GameHarness.start();
        GameHarness.run(() -> {
            try {
                float ram = GameGDX.instance.platform.getTotalRam();
                // Example with ram 4000: the ranges are 0-2000, 0-4001 and 0-99999; the first does
                // not fit, and the second fits and wins over the third, giving 0.5.
                Game.remoteConfigValues.put("lowEndConfigs", "{\"lowEndConfigs\":[{\"ramRange\":\"0-" + ram / 2 + "\",\"packerScale\":\"0.25\"},"
                        + "{\"ramRange\":\"0-" + (ram + 1) + "\",\"packerScale\":\"0.5\"},{\"ramRange\":\"0-99999\",\"packerScale\":\"0.1\"}]}");
                LowEndDeviceConfigManager.init();
                LowEndDeviceConfigManager.loadConfig();
                assertEquals(0.5f, LowEndDeviceConfigManager.getScaleFor("Images/GameObjects/animals/cow"), 0);
                assertEquals(1f, LowEndDeviceConfigManager.getScaleFor("Images/GUI/buttons"), 0);
                // A range that does not parse makes the whole config fall back to scale 1.
                Game.remoteConfigValues.put("lowEndConfigs", "{\"lowEndConfigs\":[{\"ramRange\":\"0-x\"}]}");
                LowEndDeviceConfigManager.loadConfig();
                assertEquals(1f, LowEndDeviceConfigManager.getScaleFor("Images/GameObjects/animals/cow"), 0);
            } finally {
                // Removes the key and reloads, so later tests run with no low-end scaling.
                Game.remoteConfigValues.hashMap.remove("lowEndConfigs");
                LowEndDeviceConfigManager.init();
                LowEndDeviceConfigManager.loadConfig();
            }
        });
    }

    @Test
    public void theFarmRecordsItsPlayAndStartsANewRecordingEachInterval() {
        GameHarness.open(600);
        GameHarness.frames(20);
        int frames = GameHarness.call(() -> GameplayRecorder.frameCount);
        assertTrue(GameHarness.call(() -> GameplayRecorder.recording) && frames >= 20);
        // Moving lastActivityTime back by one interval, 60 s or 60000 ms, makes the farm end its
        // recording and start a new one whose frame count restarts.
        GameHarness.run(() -> ViewIdleClickerGamePlay.lastActivityTime -= GameplayRecorderHandler.recordingIntervalSeconds * 1000L);
        GameHarness.frames(2);
        assertTrue(GameHarness.call(() -> GameplayRecorder.frameCount) < 10);
    }

    @Test
    public void enteringTheFarmFadesInTheMenuPlaylistASpeedUpPlaysThePowerUpMusicAndComingBackTheMenuTrack() {
        GameHarness.open(600);
        FarmExtrasJobsTest.closePopUps();
        Music before = GameHarness.call(() -> MusicManager.music);
        // Back from the credits, which have no music of their own: the farm's loader queues the menu playlist, whose
        // track starts once the track before has faded out, and fades in from 0.
        GameHarness.open(502);
        GameHarness.open(600);
        String[] playlist = GameHarness.call(() -> MusicManager.playlist);
        assertEquals("audio/music/menuMusic/menuMusic.ogg", playlist[0]);
        Music menu = awaitTrack(before, playlist);
        float volume = GameHarness.call(() -> menu.player.getVolume());
        GameHarness.frames(10);
        assertTrue(GameHarness.call(() -> menu.player.getVolume()) > volume);
        FarmExtrasJobsTest.closePopUps();
        PowerUp pickUp = FarmRewardJobsTest.spawnFreePickUp("speedUp");
        FarmRewardJobsTest.tapCentre(pickUp);
        PowerUpPopUp popUp = FarmRewardJobsTest.awaitPopUp(PowerUpPopUp.class, p -> p.state == 1);
        GameHarness.tapBox(() -> popUp.collision, "coinBox");
        // Taking the speed-up through coinBox switches from the menu track to the power-up file.
        Music powerUp = awaitTrack(menu, "audio/music/menuMusic/powerUp_30sec.ogg");
        // The power-up track plays on its own, outside playlist mode.
        assertFalse(GameHarness.call(() -> MusicManager.playlistMode));
        GameHarness.open(502);
        GameHarness.open(600);
        // Going to the credits and back replaces the power-up track with the menu playlist again.
        awaitTrack(powerUp, playlist);
    }

    /** Waits until a track other than that one plays one of those files at a volume above 0 (a fade at 1% a frame takes seconds). */
    static Music awaitTrack(Music previous, String... paths) {
        // Tracks are compared by identity, so a new Music for the same file counts as a change;
        // the volume check waits until the fade-in has begun.
        GameHarness.waitFor(() -> MusicManager.music != previous && Arrays.asList(paths).contains(MusicManager.music.getPath())
                && MusicManager.music.isPlaying() && MusicManager.music.player.getVolume() > 0, 60_000);
        return GameHarness.call(() -> MusicManager.music);
    }
}
