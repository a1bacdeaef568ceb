/*
 * Plays the farm's reward features through taps: free pick-ups, golden eggs, the lucky wheel,
 * production doubling, remove-ads, achievements and truck offers. Payouts are checked against the
 * wallet ledger in PlayerWallet.earnedRecords, read before and after each collect. Helpers force a
 * timer to its last frame, wait for a pop-up type to reach the head of the queue while dismissing
 * idle level-ups in front, and spawn pick-ups and eggs. The last test switches every pop-up's mode
 * in GameConfigManager and checks the gem button, putting the mode and the pop-up cooldown back
 * afterwards.
 */
package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.*;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.Achievements.*;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import org.junit.Before;
import org.junit.Test;

import java.util.function.Predicate;
import java.util.function.Supplier;

import static com.taltavik.GameHarness.tapBox;
import static org.junit.Assert.*;

/** Farm jobs: pick-ups, eggs, wheel, boosts, remove-ads and achievements, played by taps. */
public class FarmRewardJobsTest {

    @Before
    public void farm() {
        GameHarness.open(600);
        GameHarness.run(() -> {
            while (view().popUps.size() > 0) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) view().popUps.get(0));
            // Timers are reset in the same block that empties the queue, so each test starts with
            // no pop-up and fresh reward timers.
            levels().resetTimers();
        });
    }

    static ViewIdleClickerGamePlay view() {
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    static LevelUpManager levels() {
        return LevelUpManager.getInstance();
    }

    /** Leaves one frame on a timer of the game, so its own next update fires it. */
    static void runOut(Timer timer) {
        // Remaining seconds are turned into frames at 60 per second less one: with 30 s left the
        // update advances 1799 of 1800 frames, so the next frame fires the timer.
        GameHarness.run(() -> timer.update(timer.getRemainingTime() * 60 - 1));
    }

    /** Coins the bank has taken in from one source so far (the wallet's ledger of Bank.addIncome). */
    static double earned(String source) {
        return GameHarness.call(() -> {
            // Totals are kept under "currency:" plus the source name; a source that has never paid
            // has no entry and counts as 0.
            BigDouble total = (BigDouble) PlayerWallet.earnedRecords.get("currency:" + source);
            return total == null ? 0 : total.toDouble();
        });
    }

    /** Waits until the given pop-up leads the queue in the given state; pop-ups queued before it are closed. */
    static <T extends GamePlayPopUp> T awaitPopUp(Class<T> type, Predicate<T> ready) {
        GameHarness.waitFor(() -> {
            if (view().popUps.size() == 0) return false;
            Object head = view().popUps.get(0);
            // Only a level-up at state 1 in front of the wanted type is dismissed, since income
            // paid during a test can queue one. Any other head keeps the wait going until it times
            // out.
            if (head instanceof LevelUpPopUp && !type.isInstance(head) && ((LevelUpPopUp) head).state == 1) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) head);
            return type.isInstance(head) && ready.test(type.cast(head));
        }, 10_000);
        // The head is read again and cast; if the queue changed since the wait ended, the cast
        // throws ClassCastException.
        return GameHarness.call(() -> type.cast(view().popUps.get(0)));
    }

    /** A finger drag from one height to another, in steps. */
    static void drag(int x, int fromY, int toY) {
        GameHarness.run(() -> GameGDX.instance.touchDown(x, fromY, 0, 0));
        for (int i = 1; i <= 10; i++) {
            // Integer steps from fromY to toY: going from 600 to 150 the finger passes 555, 510
            // and so on, ending exactly at 150.
            int y = fromY + (toY - fromY) * i / 10;
            GameHarness.run(() -> GameGDX.instance.touchDragged(x, y, 0));
        }
        GameHarness.run(() -> GameGDX.instance.touchUp(x, toY, 0, 0));
        // Ten frames after lifting let the screen react to the drag before the caller checks it.
        GameHarness.frames(10);
    }

    static void awaitClosed(GamePlayPopUp popUp) {
        GameHarness.waitFor(() -> !view().popUps.contains(popUp), 10_000);
    }

    /** Runs the free pick-up timer out until a pick-up of that type bounces on screen. */
    static PowerUp spawnFreePickUp(String type) {
        // The same speedUpPowerUp object carries every free pick-up. Its rewardType is read after
        // each spawn, and four spawns without the wanted type fail the test.
        PowerUp pickUp = GameHarness.call(() -> levels().speedUpPowerUp);
        for (int i = 0; i < 4; i++) {
            GameHarness.run(() -> levels().restartPowerUpTimer());
            runOut(levels().powerUpTimer);
            // A spawn counts once the timer has fired (is inactive) and the pick-up is no longer
            // hidden.
            GameHarness.waitFor(() -> !levels().powerUpTimer.isActive() && !pickUp.hide, 5_000);
            if (type.equals(pickUp.rewardType)) return pickUp;
        }
        throw new AssertionError("no " + type + " pick-up");
    }

    /** Taps the middle of a bouncing pick-up's box, once a pop-up that income queued in front (a level-up) is closed. */
    static void tapCentre(GameObject pickUp) {
        // Closes any queued pop-up first, then reads all four box edges in a single call, so the
        // centre comes from one consistent box.
        FarmStageJobsTest.closePopUps();
        float[] at = GameHarness.call(() -> new float[]{(pickUp.collision.getLeft() + pickUp.collision.getRight()) / 2,
                (pickUp.collision.getTop() + pickUp.collision.getBottom()) / 2});
        GameHarness.tap(at[0], at[1]);
    }

    @Test
    public void freeCoinPickUpOpensItsPopUpAndCollectPaysAQuarterOfTheBonus() {
        PowerUp pickUp = spawnFreePickUp("coin");
        tapCentre(pickUp);
        PowerUpPopUp popUp = awaitPopUp(PowerUpPopUp.class, p -> p.state == 1);
        // The expected quarter of getBonusAmount and the ledger total are read before the collect
        // tap, so the difference is this pick-up's payment alone.
        double quarter = GameHarness.call(() -> levels().getBonusAmount().toDouble() / 4);
        double before = earned("onPowerUpCoinsCollected");
        tapBox(() -> popUp.collision, "coinBox");
        assertEquals(quarter, earned("onPowerUpCoinsCollected") - before, 1e-6);
        awaitClosed(popUp);
    }

    @Test
    public void speedUpPickUpDoublesTheFarmSpeedUntilItsTimeRunsOut() {
        PowerUp pickUp = spawnFreePickUp("speedUp");
        tapCentre(pickUp);
        PowerUpPopUp popUp = awaitPopUp(PowerUpPopUp.class, p -> p.state == 1);
        tapBox(() -> popUp.collision, "coinBox");
        // The speed-up shows as gameSpeed 2, about 30 seconds left (within 0.5) and the fever
        // button in a non-zero state. Once the timer runs out, the speed falls back to 1 and the
        // button to state 3.
        assertEquals(2, (int) GameHarness.call(() -> view().gameSpeed));
        assertEquals(30, GameHarness.call(() -> levels().getSpeedUpRemaining()), 0.5f);
        assertNotEquals(0, (int) GameHarness.call(() -> view().wareHouse.feverButton.state));
        runOut(levels().speedUpTimer);
        GameHarness.waitFor(() -> view().gameSpeed == 1 && view().wareHouse.feverButton.state == 3, 5_000);
    }

    /** Runs an egg timer out (restarting it the game's way if it stopped) until its egg bounces on screen, then taps it. */
    static void spawnAndTapEgg(boolean ad) {
        PowerUpGoldenEgg egg = GameHarness.call(() -> ad ? levels().goldenEggADPowerUp : levels().goldenEggPowerUp);
        // The timer is read through a supplier, so the field's Timer is fetched after the restart
        // call rather than before it.
        Supplier<Timer> timer = () -> ad ? levels().goldenEggADTimer : levels().goldenEggTimer;
        GameHarness.run(() -> {
            if (ad) levels().restartGoldenEggADTimer();
            else levels().restartGoldenEggTimer();
        });
        runOut(GameHarness.call(timer::get));
        GameHarness.waitFor(() -> !timer.get().isActive() && !egg.hide, 5_000);
        tapCentre(egg);
    }

    @Test
    public void goldenEggTapsFillTheBarAndCollectPaysThePoolShare() {
        spawnAndTapEgg(false);
        GoldenEggPopUp popUp = awaitPopUp(GoldenEggPopUp.class, p -> p.state == 1);
        // The pool shown must be three quarters of getBonusAmount.
        double pool = GameHarness.call(() -> levels().getBonusAmount().toDouble() * 0.75);
        assertEquals(pool, GameHarness.call(() -> popUp.pool.toDouble()), 1e-6);
        for (int i = 0; i < 6; i++) tapBox(() -> popUp.collision, "boundingbox");
        assertEquals(6, (int) GameHarness.call(() -> popUp.tapCount));
        runOut(popUp.timer);
        GameHarness.waitFor(() -> popUp.state == 5, 5_000);
        double shown = GameHarness.call(() -> popUp.reward.toDouble());
        // Six taps bound the shown reward by pool × 6 × 0.036, so a pool of 1000 allows at most
        // 216. State 5 is reached only after the timer has run out.
        assertTrue(shown > 0 && shown <= pool * 6 * 0.036 + 1e-6);
        double before = earned("onPowerUpCoinsCollected");
        float bar = GameHarness.call(() -> popUp.progress);
        tapBox(() -> popUp.collision, "collect_box");
        awaitClosed(popUp);
        double paid = earned("onPowerUpCoinsCollected") - before;
        // Collecting leaves the progress bar where it was, pays the shown reward within one coin,
        // and leaves the golden egg timer running again.
        assertEquals(bar, GameHarness.call(() -> popUp.progress), 0);
        assertEquals(shown, paid, 1);
        assertTrue(GameHarness.call(() -> levels().goldenEggTimer.isActive()));
    }

    @Test
    public void superGoldenEggOpensForAnAdThenPaysTheFlooredShare() {
        spawnAndTapEgg(true);
        // The ad egg waits in state 6 before the ad: a tap on its box counts nothing until
        // watchAD_box moves it to state 1.
        GoldenEggPopUpAD popUp = awaitPopUp(GoldenEggPopUpAD.class, p -> p.state == 6);
        tapBox(() -> popUp.collision, "boundingbox");
        assertEquals(0, (int) GameHarness.call(() -> popUp.tapCount));
        tapBox(() -> popUp.collision, "watchAD_box");
        GameHarness.waitFor(() -> popUp.state == 1, 5_000);
        for (int i = 0; i < 6; i++) tapBox(() -> popUp.collision, "boundingbox");
        double pool = GameHarness.call(() -> popUp.pendingReward.toDouble());
        double before = earned("onPowerUpCoinsCollected");
        // There is no collect tap here: running the timer out closes the pop-up and pays by
        // itself, in a whole number within the same 6 × 0.036 bound.
        runOut(popUp.timer);
        awaitClosed(popUp);
        double paid = earned("onPowerUpCoinsCollected") - before;
        assertTrue(paid > 0 && paid <= pool * 6 * 0.036 + 1e-6);
        assertEquals(Math.floor(paid), paid, 0);
    }

    @Test
    public void luckyWheelSpinsForAnAdAndPaysTheDrawnSlot() {
        tapBox(() -> view().luckyWheelButton.collision, null);
        RewardWheelPopUp popUp = awaitPopUp(RewardWheelPopUp.class, p -> p.state == RewardWheelPopUp.STATE_IDLE);
        // prizeIndex counts from 1, so a drawn index of 3 pays coinValues[2]. The value is read
        // before claiming so the ledger difference must match it.
        double prize = GameHarness.call(() -> popUp.coinValues[popUp.prizeIndex - 1].toDouble());
        double before = earned("onRewardWheelCoinCollected");
        tapBox(() -> popUp.collision, "claimBox");
        awaitClosed(popUp);
        assertEquals(prize, earned("onRewardWheelCoinCollected") - before, 1e-6);
    }

    @Test
    public void warehouseButtonDoublesEveryStageForAnAd() {
        // Any running double-production timer is run out first, so the test starts with doubling
        // off.
        runOut(GameHarness.call(() -> view().doubleStageTimer));
        GameHarness.waitFor(() -> !view().isDoubleProductionActive(), 5_000);
        tapBox(() -> view().warehouseButton.collision, null);
        DoubleOverAllProductionPopUp popUp = awaitPopUp(DoubleOverAllProductionPopUp.class, p -> p.state == 1);
        assertEquals(1, (int) GameHarness.call(() -> popUp.popupType));
        tapBox(() -> popUp.collision, "claimBox");
        GameHarness.waitFor(() -> view().isDoubleProductionActive(), 5_000);
        awaitClosed(popUp);
        // About 30 seconds remain after the claim (within 2). Then the warehouse button reaches
        // state 3 and stage 0's generator multiplier becomes 2.
        assertEquals(30, GameHarness.call(() -> view().doubleStageTimer.getRemainingTime()), 2);
        GameHarness.waitFor(() -> view().warehouseButton.getState() == 3
                && ((StageAbstract) view().stageManager.stages.get(0)).generator.multiplier == 2, 5_000);
        float left = GameHarness.call(() -> view().doubleStageTimer.getRemainingTime());
        // Switching to view 602 and back to 600 must keep doubling active, with the remaining time
        // no higher than before and less than 5 seconds lower.
        for (int id : new int[]{602, 600}) {
            GameHarness.run(() -> Game.updateViewState(id));
            GameHarness.waitForView(id);
        }
        float resumed = GameHarness.call(() -> view().doubleStageTimer.getRemainingTime());
        assertTrue(GameHarness.call(() -> view().isDoubleProductionActive()) && resumed <= left && resumed > left - 5);
    }

    @Test
    public void removeAdsBuyIsUnpaidHereSoAdsStayAndThePopUpCloses() {
        // shouldShowLevelUpAd is true at the start. After the buy tap and 30 more frames, ads stay
        // enabled and REMOVE_ADS is not stored as "true".
        assertTrue(GameHarness.call(Game::shouldShowLevelUpAd));
        tapBox(() -> view().removedAdButton.collision, null);
        RemoveAdsPopUP popUp = awaitPopUp(RemoveAdsPopUP.class, p -> p.state == 2);
        tapBox(() -> popUp.collision, "coinBox");
        awaitClosed(popUp);
        GameHarness.frames(30);
        assertFalse(GameHarness.call(() -> Game.adsDisabled));
        assertNotEquals("true", GameHarness.call(() -> Storage.getString("REMOVE_ADS", "")));
    }

    @Test
    public void achievementsScreenClaimsAWatchedAdsRewardAndSetsTheNextGoal() {
        Achievement ads = GameHarness.call(() -> (Achievement) AchievementTracker.getAchievements().get("ads"));
        // Rewarded ads are shown one at a time until the ads achievement has a reward waiting;
        // each wait ends when the count changes or the reward appears.
        while (!GameHarness.call(() -> ads.hasUnclaimedReward)) {
            float watched = GameHarness.call(() -> ads.currentValue);
            GameHarness.run(() -> Game.showRewardedAd("test", null, "test"));
            GameHarness.waitFor(() -> ads.currentValue != watched || ads.hasUnclaimedReward, 5_000);
        }
        tapBox(() -> view().achievementButton.collision, null);
        GameHarness.waitFor(() -> view().getCurrentScreen() instanceof ScreenAchievements, 5_000);
        ScreenAchievements screen = (ScreenAchievements) GameHarness.call(() -> view().getCurrentScreen());
        AchievementPanel panel = GameHarness.call(() -> {
            // The panel is matched by identity with the ads achievement, giving null if no panel
            // holds it.
            for (int i = 0; i < screen.panels.size(); i++) if (((AchievementPanel) screen.panels.get(i)).achievement == ads) return (AchievementPanel) screen.panels.get(i);
            return null;
        });
        int level = GameHarness.call(() -> ads.level);
        // Level, reward and ledger total are read before the claim. The claim must pay
        // getBonusAmount × rewardMultiplier, store the level one higher and store the unclaimed
        // flag as "false".
        double reward = GameHarness.call(() -> levels().getBonusAmount().times(ads.rewardMultiplier).toDouble());
        double before = earned("achievement");
        drag(640, 600, 150);
        // The drag moves the list up by 450 pixels; the claim tap waits until the panel is visible
        // and the scroll position has settled at 0.
        GameHarness.waitFor(() -> screen.isPanelVisible(panel) && screen.scrollPoint.getPosition() == 0, 5_000);
        tapBox(() -> panel.collision, "claimBox");
        assertEquals(reward, earned("achievement") - before, 1e-6);
        assertEquals(String.valueOf(level + 1), GameHarness.call(() -> Storage.getString("currentLevel_ads", "")));
        assertEquals("false", GameHarness.call(() -> Storage.getString("hasUnclaimedReward_ads", "")));
        tapBox(() -> screen.collision, "closeBox");
        GameHarness.waitFor(() -> view().getCurrentScreen() == null, 5_000);
    }

    @Test
    public void closingTheLevelUpAtATruckLevelOffersTheTruckOnceAndAnAdGrantsIt() {
        int target = GameHarness.call(() -> {
            // Searches the levels above the current one, up to 99, for the first whose
            // getTruckPrice is not -1 and differs from the truck already held; -1 means none was
            // found.
            for (int k = levels().level + 1; k < 100; k++) {
                int variant = TruckSelectPopUp.getTruckPrice(k);
                if (variant != -1 && variant != GameStorageManager.truckVariant) return k;
            }
            return -1;
        });
        assertNotEquals("no truck level ahead", -1, target);
        int variant = TruckSelectPopUp.getTruckPrice(target);
        while (GameHarness.call(() -> levels().level) < target) {
            // Each pass grants one coin more than the next level still needs (cost minus earned
            // plus 1), then closes the level-up, until the target level is reached.
            GameHarness.run(() -> levels().collectWheelCoins(levels().getNextLevelCost().minus(levels().earnedCurrency).add(1)));
            LevelUpPopUp levelUp = awaitPopUp(LevelUpPopUp.class, p -> p.state == 1);
            tapBox(() -> levelUp.collision, "coinBox");
            awaitClosed(levelUp);
        }
        TruckSelectPopUp popUp = awaitPopUp(TruckSelectPopUp.class, p -> p.state == TruckSelectPopUp.STATE_IDLE);
        // Closing the last level-up brings up the truck offer for the found variant, and claiming
        // it stores that variant as truckVariant.
        assertEquals(variant, (int) GameHarness.call(() -> popUp.truckLevel));
        tapBox(() -> popUp.collision, "claimBox");
        awaitClosed(popUp);
        assertEquals(String.valueOf(variant), GameHarness.call(() -> Storage.getString("truckVariant", "")));
        // Taken: an unlock pop-up closed at the same level offers it no more.
        GameHarness.run(() -> PopUpManager.getInstance().showUnlock((StageAbstract) view().stageManager.stages.get(0)));
        UnlockPopUp unlock = awaitPopUp(UnlockPopUp.class, p -> p.state == 1);
        tapBox(() -> unlock.collision, "coinBox");
        awaitClosed(unlock);
        GameHarness.frames(30);
        assertFalse(GameHarness.call(() -> view().popUps.contains(PopUpManager.truckSelectPopUp)));
    }

    static Object field(Object popUp, String name) {
        try {
            // Reads a public field by name through reflection, so the checks below can treat
            // different pop-up classes alike; a missing or unreadable field fails the test as an
            // AssertionError.
            return popUp.getClass().getField(name).get(popUp);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean idle(GamePlayPopUp popUp) {
        // Idle means STATE_IDLE for the wheel, 6 for the ad golden egg and 1 for every other
        // pop-up, matching the states the tests above wait for.
        int idle = popUp instanceof RewardWheelPopUp ? RewardWheelPopUp.STATE_IDLE : popUp instanceof GoldenEggPopUpAD ? 6 : 1;
        return (int) field(popUp, "state") == idle;
    }

    /** Every pop-up's mode for the levels the served config covers. */
    static void popUpModes(String mode) {
        GameHarness.run(() -> {
            // Overwrites the "1-1000" entry in every pop-up's map in popUpSinkValues with the
            // given mode.
            for (Object key : GameConfigManager.popUpSinkValues.keys()) GameConfigManager.popUpSinkValues.get((String) key).put("1-1000", mode);
        });
    }

    @Test
    public void aPopUpShowsItsGemButtonInTheGemModesAndATapThereHitsNothingInCoinsAndAds() {
        StageAbstract stage = GameHarness.call(() -> (StageAbstract) view().stageManager.stages.get(0));
        // Ten ways of opening a pop-up, each run once per mode.
        Runnable[] shows = {
                () -> PopUpManager.getInstance().showComeBackReward(view().bank, new BigDouble(100.0), 58L, 58L, false, view()),
                () -> PopUpManager.getInstance().showDoubleOverAllProduction(2),
                () -> PopUpManager.getInstance().showDoubleProductionGift(stage),
                () -> PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "coin", false),
                () -> PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "coin", true),
                () -> PopUpManager.getInstance().showReset(stage),
                () -> PopUpManager.getInstance().showRewardWheel(),
                () -> PopUpManager.getInstance().showTruckSelect(1),
                () -> PopUpManager.getInstance().showGoldenEgg(false, false),
                () -> PopUpManager.getInstance().showGoldenEgg(false, true)};
        // Offers with a price (no cooldown running): the free offers have skins of their own.
        boolean cooling = GameHarness.call(PopUpManager.cooldownTimer::isActive);
        // The cooldown is stopped for the test and started again in finally only if it was running
        // before.
        GameHarness.run(PopUpManager.cooldownTimer::stop);
        try {
            for (String mode : new String[]{"coinsAndGems", "coinsAndAds"}) {
                popUpModes(mode);
                for (Runnable show : shows) {
                    GameHarness.run(show);
                    GamePlayPopUp popUp = awaitPopUp(GamePlayPopUp.class, FarmRewardJobsTest::idle);
                    // Where the gem skins' animations attach the gem box (named gems_box in the golden eggs).
                    String name = popUp instanceof GoldenEggPopUp || popUp instanceof GoldenEggPopUpAD ? "gems_box" : "gemsBox";
                    float[] at = GameHarness.call(() -> {
                        com.esotericsoftware.spine.Skeleton skeleton = ((com.taltavik.platform.SpineSkeleton) field(popUp, "skeleton")).skeleton;
                        com.esotericsoftware.spine.attachments.BoundingBoxAttachment box = (com.esotericsoftware.spine.attachments.BoundingBoxAttachment) skeleton.getAttachment(name, name);
                        float[] v = new float[box.getWorldVerticesLength()];
                        box.computeWorldVertices(skeleton.findSlot(name), v);
                        // The box centre is the midpoint of its first and third corners, which sit
                        // at array indices 0–1 and 4–5.
                        return new float[]{(v[0] + v[4]) / 2, (v[1] + v[5]) / 2};
                    });
                    String hit = GameHarness.call(() -> ((com.taltavik.gamemanager.collisions.CollisionSpine) field(popUp, "collision")).getCollisionName(at[0], at[1]));
                    // With gems the point must hit the gem box by name; with ads only, a tap there
                    // must leave the pop-up queued and idle after 30 frames.
                    if (mode.equals("coinsAndGems")) {
                        // The wheel's gem set renames only its opening and gem press; its idle is the shared one.
                        assertEquals(popUp.getClass().getSimpleName(), popUp instanceof RewardWheelPopUp ? "" : name, hit);
                    } else {
                        GameHarness.tap(at[0], at[1]);
                        GameHarness.frames(30);
                        assertTrue(popUp.getClass().getSimpleName(), GameHarness.call(() -> view().popUps.contains(popUp) && idle(popUp)));
                    }
                    // Each pop-up is closed before the next is shown, so the next awaitPopUp finds
                    // its own pop-up at the head.
                    GameHarness.run(() -> PopUpManager.getInstance().showGamePlay(popUp));
                }
            }
        } finally {
            // Modes go back to coinsAndAds for later tests, whether or not the loop finished.
            popUpModes("coinsAndAds");
            if (cooling) GameHarness.run(PopUpManager.cooldownTimer::start);
        }
    }
}
