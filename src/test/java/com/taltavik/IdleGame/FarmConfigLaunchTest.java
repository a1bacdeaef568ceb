/*
 * Checks farm features that exist only under a served remote config, all in one launch that starts
 * once for the class. Each test begins from the farm setup shared with FarmStageJobsTest. It then
 * drives the game through taps, key events and pause/resume, and reads the results back through
 * call. The results checked are the gift pop-up's boost and achievement count, the switch to world
 * select, the debug buttons' effect on the bank and on IAP.owned, and the entry left in
 * NotificationManager.scheduled.
 */
package com.taltavik.IdleGame;

import com.taltavik.IdleGame.popUps.DoubleProductionGiftPopUp;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static com.taltavik.IdleGame.FarmStageJobsTest.*;
import static org.junit.Assert.*;

/**
 * The farm jobs that remote-config keys open (double-production gift, world button, debug
 * hooks, the reward notification), in a launch whose config server answers forceDebug,
 * shouldStopOnPauseNotificationScheduling and a gift chance that always offers double production
 * (shouldShowWorldSelect is "true" in the served config).
 */
public class FarmConfigLaunchTest {

    @BeforeClass
    public static void launch() {
        // start runs once before any test here, so the config it serves holds for all four tests
        // and they share one running game.
        start("{\"remote_config\":{\"forceDebug\":\"true\",\"shouldStopOnPauseNotificationScheduling\":\"true\",\"powerUpsConfig\":{\"giftOverHeadChance\":101}}}");
    }

    @Before
    public void farm() {
        // Borrows the per-test setup of FarmStageJobsTest by calling it on a throwaway instance,
        // so these tests start from the same farm state as the stage tests.
        new FarmStageJobsTest().farm();
    }

    @Test
    public void aDoubleProductionGiftDoublesTheStageForItsTime() {
        scrollTo(0);
        // A non-null pendingAgent on stage 0 marks the gift carrier as out; pop-ups that arrived
        // while waiting are closed so the tap reaches the stage rather than a pop-up.
        waitFor(() -> stage(0).pendingAgent != null, 15000);
        closePopUps();
        // The gift walks with its agent: a quick tap where it is now.
        tapNow(() -> stage(0).coinCollision);
        // The tap only counts once the gift pop-up leads the queue and has reached state 1, the
        // state these tests wait for before pressing a box.
        waitFor(() -> view().popUps.size() > 0 && view().popUps.get(0) instanceof DoubleProductionGiftPopUp && ((DoubleProductionGiftPopUp) view().popUps.get(0)).state == 1, 10000);
        DoubleProductionGiftPopUp popUp = call(() -> (DoubleProductionGiftPopUp) view().popUps.get(0));
        // Read before the ad so the final check compares against the count just before this boost:
        // one watched ad adds exactly one.
        float boosts = achievement("doubleProduction");
        tapBox(() -> popUp.collision, "watchAdBox");
        waitFor(() -> !view().popUps.contains(popUp), 10000);
        // The boost shows as a generator multiplier of exactly 2 with giftDoubleTimer running,
        // both checked after the pop-up has left the queue.
        assertEquals(2f, call(() -> stage(0).generator.multiplier), 1e-6);
        assertTrue(call(() -> stage(0).giftDoubleTimer.isActive()));
        assertEquals(boosts + 1, achievement("doubleProduction"), 1e-6);
    }

    @Test
    public void worldButtonShownByRemoteConfigOpensWorldSelect() {
        // Already true at launch under this config, before any tap is made.
        assertTrue(call(() -> GameStorageManager.worldSelectOpened));
        tapBox(() -> view().worldButton.collision, null);
        waitFor(() -> GameManager.currentView instanceof ViewWorldSelect, 10000);
        // Opens view 600 again so the game is left on the farm after the trip to world select.
        open(600);
    }

    @Test
    public void debugHooksAddCoinsConsumeEveryPurchaseAndKey172RebuildsTheWorld() {
        double before = bank(), cost = call(() -> LevelUpManager.getInstance().getNextLevelCost().toDouble());
        tap(call(() -> view().addCoinsButton.getCenterX()), call(() -> view().addCoinsButton.getCenterY()));
        // The add-coins tap raises the bank by at least the next level's cost; the factor 1 -
        // 1e-12 absorbs BigDouble rounding in the last digits.
        assertTrue(bank() >= (before + cost) * (1 - 1e-12));
        IAPPurchase removeAds = new IAPPurchase();
        removeAds.productId = "remove_ads";
        // An owned remove_ads purchase is planted directly so the consume button has something to
        // take out of IAP.owned.
        IAP.owned.put("remove_ads", removeAds);
        closePopUps();
        tap(call(() -> view().consumeButton.getCenterX()), call(() -> view().consumeButton.getCenterY()));
        assertFalse(IAP.owned.containsKey("remove_ads"));
        WareHouse old = call(() -> view().wareHouse);
        // Key 172 is sent as a key release; three frames later the view holds a different
        // WareHouse instance, which is how the rebuild is detected.
        run(() -> GameGDX.instance.keyUp(172));
        frames(3);
        assertNotSame(old, call(() -> view().wareHouse));
    }

    @Test
    public void goingToTheBackgroundSchedulesTheRewardNotificationAfterItsHours() {
        run(() -> GameGDX.instance.pause());
        run(() -> GameGDX.instance.resume());
        NotificationManager.ScheduledNotification notification = NotificationManager.scheduled.get(Game.defaultCode);
        assertEquals("Idle Farming Tycoon", notification.title);
        assertTrue(notification.message.contains(" cash"));
        // The due time must be now plus rewardNotificationTime hours, within one minute: with a
        // value of 4 that is now + 14,400,000 ms, give or take 60,000 ms. The entry is still in
        // the map after resume.
        assertEquals(System.currentTimeMillis() + Game.rewardNotificationTime * 3600_000L, notification.dueTimeMillis, 60_000);
    }
}
