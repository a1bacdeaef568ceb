/*
 * Drives the running game through GameHarness to check two ad paths with no ad network. A rewarded
 * video pays its AdEventListener exactly once. An interstitial is requested only after the
 * interstitial timer runs out and while the player's stage index is at least
 * Game.interstitialThresh. Game state is changed with run or call and observed with waitFor or
 * frames. The second test wraps AdManager.listener and restores it and the threshold at the end.
 */
package com.taltavik.newgameproject;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/** Rewarded videos and interstitials, on a desktop with no ad network. */
public class AdServiceJobsTest {

    @Test
    public void rewardedVideoPaysItsListenerAtOnceAndOnlyOnce() {
        GameHarness.open(600);
        // onAdClosed also counts as a failure, so any close without a reward would show in the
        // failed count.
        AtomicInteger rewarded = new AtomicInteger(), failed = new AtomicInteger();
        AdEventListener listener = new AdEventListener() {
            public void onAdRewarded() { rewarded.incrementAndGet(); }
            public void onAdFailed() { failed.incrementAndGet(); }
            public void onAdClosed() { failed.incrementAndGet(); }
        };
        GameHarness.run(() -> Game.showRewardedAd("w1Reward", listener, "W1"));
        // Waits for the payment and for the reward thread to finish, so the late completion below
        // starts only after the first is fully handled.
        GameHarness.waitFor(() -> rewarded.get() == 1 && Game.instance.rewardThread != null && !Game.instance.rewardThread.isAlive(), 5_000);
        // A late second completion, with no new request, has no listener left to pay.
        GameHarness.run(() -> Game.instance.onRewardedVideoComplete());
        // The counts are read only after the second completion's thread has ended; rewarded must
        // still be 1.
        GameHarness.waitFor(() -> !Game.instance.rewardThread.isAlive(), 5_000);
        assertEquals(1, rewarded.get());
        assertEquals(0, failed.get());
    }

    @Test
    public void aLoseItAsksForAnInterstitialOnceTheTimerRearmsItAndFromTheThresholdStageOn() {
        GameHarness.open(600);
        ViewIdleClickerGamePlay farm = (ViewIdleClickerGamePlay) GameManager.currentView;
        // No ad is ready here, so each interstitial the game wants shows as a load request for "start".
        List<String> asked = new CopyOnWriteArrayList<>();
        // The game's own listener is kept so the proxy can forward every call to it and the
        // finally block can restore it.
        AdManagerEvents game = GameHarness.call(() -> AdManager.listener);
        GameHarness.run(() -> AdManager.listener = (AdManagerEvents) Proxy.newProxyInstance(AdManagerEvents.class.getClassLoader(),
                new Class<?>[]{AdManagerEvents.class}, (proxy, method, args) -> {
                    // Only download failures are recorded, by their first string argument. Every
                    // call still reaches the game's listener.
                    if (method.getName().equals("onAdDownloadFailed")) asked.add((String) args[0]);
                    return method.invoke(game, args);
                }));
        // Game.interstitialThresh is a shared static, so it is saved here and restored in finally.
        int threshold = Game.interstitialThresh;
        try {
            // A rewarded claim disarms it until the timer runs out again.
            GameHarness.run(farm::restartInterstitialTimer);
            GameHarness.run(farm::showInterstitialIfReady);
            Timer timer = GameHarness.call(() -> Game.instance.timer);
            // Advances the timer to one frame short of its remaining time in frames. The game's
            // next own frame is then expected to set isInterstitialReady.
            GameHarness.run(() -> timer.update(timer.getRemainingTime() * 60 - 1));
            GameHarness.waitFor(() -> Game.isInterstitialReady, 5_000);
            // A remote threshold above the player's stage holds it back.
            GameHarness.run(() -> {
                Game.interstitialThresh = LevelUpManager.getInstance().getStageIndex() + 1;
                farm.showInterstitialIfReady();
            });
            GameHarness.frames(5);
            assertFalse(asked.contains("start"));
            GameHarness.run(() -> {
                // A threshold equal to the stage index lets the request through, so the comparison
                // includes the threshold itself.
                Game.interstitialThresh = LevelUpManager.getInstance().getStageIndex();
                farm.showInterstitialIfReady();
            });
            GameHarness.frames(5);
            assertTrue(asked.contains("start"));
        } finally {
            Game.interstitialThresh = threshold;
            GameHarness.run(() -> AdManager.listener = game);
        }
    }
}
