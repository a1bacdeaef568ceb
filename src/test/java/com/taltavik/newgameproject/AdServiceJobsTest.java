package com.taltavik.newgameproject;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.menu.AdEventListener;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/** S7 rewarded videos and S8 interstitials, on a desktop with no ad network. */
public class AdServiceJobsTest {

    @Test
    public void s7RewardedVideoPaysItsListenerAtOnceAndOnlyOnce() {
        GameHarness.open(600);
        AtomicInteger rewarded = new AtomicInteger(), failed = new AtomicInteger();
        AdEventListener listener = new AdEventListener() {
            public void onAdRewarded() { rewarded.incrementAndGet(); }
            public void onAdFailed() { failed.incrementAndGet(); }
            public void onAdClosed() { failed.incrementAndGet(); }
        };
        GameHarness.run(() -> Game.showRewardedAd("w1Reward", listener, "W1"));
        GameHarness.waitFor(() -> rewarded.get() == 1 && Game.instance.rewardThread != null && !Game.instance.rewardThread.isAlive(), 5_000);
        // A late second completion, with no new request, has no listener left to pay.
        GameHarness.run(() -> Game.instance.onRewardedVideoComplete());
        GameHarness.waitFor(() -> !Game.instance.rewardThread.isAlive(), 5_000);
        assertEquals(1, rewarded.get());
        assertEquals(0, failed.get());
    }

    @Test
    public void s8TheInterstitialRearmsOnItsTimerAndShowsNothingWhenNoneIsReady() {
        GameHarness.open(600);
        // A rewarded claim disarms it until the timer runs out again.
        GameHarness.run(() -> ((ViewIdleClickerGamePlay) GameManager.currentView).resetTimers2());
        assertFalse(GameHarness.call(() -> Game.isRateMeEnabled));
        Timer timer = GameHarness.call(() -> Game.instance.timer);
        GameHarness.run(() -> timer.update(timer.getRemainingTime() * 60 - 1));
        GameHarness.waitFor(() -> Game.isRateMeEnabled, 5_000);
        GameHarness.run(() -> Game.showInterstitialAd(Game.interstitialThresh));
        GameHarness.frames(5);
        assertFalse(GameHarness.call(() -> Game.isInterstitialShown));
        assertEquals(600, (int) GameHarness.call(() -> GameManager.currentView.getViewId()));
    }
}
