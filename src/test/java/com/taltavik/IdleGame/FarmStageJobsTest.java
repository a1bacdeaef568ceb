/*
 * Drives the farm as a player does, with taps, drags and income through the harness, and checks
 * the result in stage state, in the wallet's spent and earned records and in what Storage holds.
 * The helpers here, such as view, stage, closePopUps, give, scrollTo and tapLevelButton, are
 * static and are reused by FarmStageRulesTest. Queued pop-ups take touches first, so most helpers
 * close them before tapping. Saves that only happen when a truck leaves are awaited with
 * awaitSavedWithTruck.
 */
package com.taltavik.IdleGame;

import com.taltavik.IdleGame.Achievements.Achievement;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.popUps.LevelUpPopUp;
import com.taltavik.IdleGame.popUps.ResetPopUp;
import com.taltavik.IdleGame.popUps.UnlockPopUp;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Chicken;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

/** The farm's own jobs: stages, agents, gifts, warehouse, trucks and levels, tapped as a player does. */
public class FarmStageJobsTest {

    @Before
    public void farm() {
        open(600);
        // Pop-ups left from the last test would take the first tap.
        closePopUps();
        // A first run shows the hand on the first chicken; the player taps it once it stands idle.
        if (!call(() -> GameStorageManager.tutorialShown)) {
            // Only the first chicken carries the tutorial hand. It is tapped once idle so that the
            // tutorial no longer catches later taps.
            Chicken chicken = call(() -> (Chicken) stage(0).stageAgents.get(0));
            waitFor(() -> chicken.tutorialActive && chicken.animation.currentAnimation == chicken.idleAnimId, 10000);
            tapAgent(chicken);
        }
    }

    static ViewIdleClickerGamePlay view() {
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    static StageAbstract stage(int index) {
        return (StageAbstract) StageManager.getInstance().stages.get(index);
    }

    static void closePopUps() {
        run(() -> {
            while (view().popUps.size() > 0) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) view().popUps.get(0));
        });
    }

    /** Coins paid the way rewards pay them; the level-ups that income brings are collected first. */
    static void give(double coins) {
        // Income goes through bank.addIncome under source "test". The twenty rounds of two frames
        // and a close let level-ups raised by that income appear and be dismissed before the
        // caller taps.
        run(() -> view().bank.addIncome(new BigDouble(coins), "test"));
        for (int i = 0; i < 20; i++) {
            frames(2);
            closePopUps();
        }
    }

    static double bank() {
        return call(() -> view().bank.getIncome().toDouble());
    }

    /** Coins the bank has paid out (spent) or taken in (earned) for one reason so far. */
    static double ledger(boolean spent, String source) {
        // Wraps ledgerNow in a harness call so the records are read there.
        return call(() -> ledgerNow(spent, source));
    }

    static double ledgerNow(boolean spent, String source) {
        // Records are keyed "currency:" plus the source. A source not yet recorded counts as 0.
        BigDouble total = (BigDouble) (spent ? PlayerWallet.spentRecords : PlayerWallet.earnedRecords).get("currency:" + source);
        return total == null ? 0 : total.toDouble();
    }

    /** Stock the first chicken hands in; the next truck leaves with it, which saves the progress. */
    static void awaitSavedWithTruck(String key, String field, String value) {
        // One unit from the first agent puts stock in the warehouse, so a truck will leave. The
        // wait polls the stored JSON, which parses from "{}" while the key is absent, for up to 15
        // seconds.
        run(() -> view().wareHouse.collectFromAgent(new BigDouble(1), stage(0).stageAgents.get(0)));
        waitFor(() -> value.equals(new JSONObject(Storage.getString(key, "{}")).optString(field)), 15000);
    }

    /** A finger drag in the stage list, held still before the release so it does not fling. */
    static void drag(float x, float y, float dy) {
        run(() -> GameGDX.instance.touchDown((int) x, (int) y, 0, 0));
        // Ten moves of dy/10 each, so a drag of −150 steps by −15 per move.
        for (int i = 1; i <= 10; i++) {
            int to = (int) (y + dy * i / 10);
            run(() -> GameGDX.instance.touchDragged((int) x, to, 0));
        }
        // Two frames with the finger still before the release, so the list gets no fling speed.
        frames(2);
        run(() -> GameGDX.instance.touchUp((int) x, (int) (y + dy), 0, 0));
        frames(2);
    }

    /** Drags the list until the stage sits in the middle of the stage area. */
    static void scrollTo(int index) {
        for (int i = 0; i < 20; i++) {
            // The target is the middle of the stage area, (viewTop + screenHeight) / 2. A gap
            // under 20 counts as reached, each drag is clamped to ±140 from (640, 560), and at
            // most 20 drags are made.
            float dy = call(() -> (StageManager.viewTop + GameManager.screenHeight) / 2 - stage(index).position.y);
            if (Math.abs(dy) < 20) break;
            drag(640, 560, Math.max(-140, Math.min(140, dy)));
        }
        frames(2);
    }

    /** Taps go to the head pop-up while one is queued (a level-up income brought meanwhile): the player collects it first. */
    static void tapLevelButton(int index) {
        closePopUps();
        // The button centre is read after the pop-ups close, because a scroll or level-up may have
        // moved it.
        float[] at = call(() -> new float[]{stage(index).levelUpButton.getCenterX(), stage(index).levelUpButton.getCenterY()});
        tap(at[0], at[1]);
    }

    static void tapAgent(com.taltavik.IdleGame.stageagents.StageAgent agent) {
        closePopUps();
        tapNow(() -> agent.collision);
    }

    /** Waits until the pop-up leads the queue and takes touches (state 1). */
    static <T extends LevelUpPopUp> T awaitIdle(Class<T> type) {
        // Waits up to 10 seconds for a pop-up of the given type at the head of the queue in state
        // 1.
        waitFor(() -> view().popUps.size() > 0 && type.isInstance(view().popUps.get(0)) && ((LevelUpPopUp) view().popUps.get(0)).state == 1, 10000);
        return type.cast(call(() -> view().popUps.get(0)));
    }

    /** Progress toward an achievement, counting what a waiting reward took from it. */
    static float achievement(String id) {
        return call(() -> {
            Achievement achievement = (Achievement) AchievementTracker.getAchievements().get(id);
            // Reaching a goal takes requiredValue out of currentValue while the reward waits, so
            // it is added back. A goal of 3 reached at 5 reads 2 + 3 = 5.
            return achievement.currentValue + (achievement.hasUnclaimedReward ? achievement.requiredValue : 0);
        });
    }

    static JSONObject stored(String key) {
        return new JSONObject(call(() -> Storage.getString(key, "{}")));
    }

    @Test
    public void draggingTheListScrollsTheStagesAndTheReleaseIsNoTap() {
        scrollTo(0);
        // The income makes a level affordable, so a release taken as a tap would raise the count.
        give(1000);
        int count = call(() -> stage(0).generator.getCount());
        float top = call(() -> stage(0).position.y);
        float[] button = call(() -> new float[]{stage(0).levelUpButton.getCenterX(), stage(0).levelUpButton.getCenterY()});
        // The drag starts on the level button itself: the stage must move 150 (±2) with the
        // finger, and the count must stay the same.
        drag(button[0], button[1], -150);
        assertEquals(top - 150, call(() -> stage(0).position.y), 2);
        assertEquals(count, (int) call(() -> stage(0).generator.getCount()));
        // Stage 2 starts below the window; scrolled up it is on screen, its level button at its bone.
        assertTrue(call(() -> stage(2).onScreen));
        // After the scroll stage 2 is on screen, and its level button follows its bone to within
        // 1.
        assertEquals(call(() -> stage(2).stageUpgradeBone.getWorldY()), call(() -> stage(2).levelUpButton.getCenterY()), 1);
    }

    @Test
    public void tappingAnAgentSpeedsItUp() {
        scrollTo(0);
        Chicken chicken = call(() -> (Chicken) stage(0).stageAgents.get(0));
        // The tap only speeds the chicken up while its cooldown is off.
        waitFor(() -> !chicken.cooldownTimer.isActive(), 10000);
        float speed = call(() -> chicken.speed);
        // A waiting gift walks over the chickens and takes the tap first: the player collects it.
        if (call(() -> stage(0).pendingAgent != null)) tapNow(() -> stage(0).coinCollision);
        // A tap doubles the chicken's speed and starts its cooldown.
        tapAgent(chicken);
        assertTrue(call(() -> chicken.cooldownTimer.isActive()));
        assertEquals(speed * 2, call(() -> chicken.speed), 1e-3);
    }

    @Test
    public void upgradingAStageBuysALevelAndAnAgentAndSavesIt() {
        scrollTo(0);
        // Enough coins for the next level; the cost is read before the tap.
        give(3000);
        int count = call(() -> stage(0).generator.getCount());
        int agents = call(() -> stage(0).stageAgents.size());
        double cost = call(() -> stage(0).generator.getNextCost().toDouble());
        double spent = ledger(true, "generatorUpgrade");
        tapLevelButton(0);
        assertEquals(count + 1, (int) call(() -> stage(0).generator.getCount()));
        // Each level adds one agent until maxAgents.
        assertEquals(Math.min(agents + 1, call(() -> stage(0).maxAgents)), (int) call(() -> stage(0).stageAgents.size()));
        // The spend is recorded under generatorUpgrade and equals the price shown before the tap.
        assertEquals(spent + cost, ledger(true, "generatorUpgrade"), 1e-6);
        assertEquals("" + (count + 1), stored("Stage0").getString("currentLevel"));
    }

    @Test
    public void unlockingTheNextStageOpensItsPopUpWhoseButtonClosesIt() {
        // The first stage without a generator is the next one to unlock.
        int next = call(() -> {
            int i = 0;
            while (stage(i).generator != null) i++;
            return i;
        });
        scrollTo(next);
        // Exactly the unlock cost is given.
        give(call(() -> stage(next).upgradeCost.toDouble()));
        float unlocks = achievement("unlockStages");
        tapLevelButton(next);
        assertNotNull(call(() -> stage(next).generator));
        assertEquals(1, (int) call(() -> stage(next).stageAgents.size()));
        // The unlock stores level "1", makes this stage savedStageIndex and adds one step to
        // unlockStages.
        assertEquals(next, StageManager.savedStageIndex);
        assertEquals("1", stored("Stage" + next).getString("currentLevel"));
        UnlockPopUp popUp = awaitIdle(UnlockPopUp.class);
        assertSame(call(() -> stage(next)), popUp.stage);
        assertEquals(unlocks + 1, achievement("unlockStages"), 1e-6);
        // The pop-up's coinBox button closes it.
        tapBox(() -> popUp.collision, "coinBox");
        waitFor(() -> !view().popUps.contains(popUp), 10000);
    }

    @Test
    public void aFullStageResetsThroughItsPopUpToTheNextTier() {
        scrollTo(0);
        int tier = call(() -> stage(0).generator.getTier());
        // The test is skipped from tier 3 on, since FarmStageRulesTest shows that a full stage at
        // tier 3 cannot reset.
        org.junit.Assume.assumeTrue(tier < 3);
        give(20000);
        // Buys levels until the count reaches its maximum, with at most 40 taps; the next tap
        // opens the reset pop-up.
        for (int i = 0; i < 40 && call(() -> stage(0).generator.getCount() < stage(0).generator.getMaxCount()); i++) tapLevelButton(0);
        tapLevelButton(0);
        ResetPopUp popUp = awaitIdle(ResetPopUp.class);
        tapBox(() -> popUp.collision, "watchAdBox");
        waitFor(() -> !view().popUps.contains(popUp), 10000);
        // A reset raises the tier by one, drops the count and the agents back to 1, and stores the
        // new tier as prestigeLevel.
        assertEquals(tier + 1, (int) call(() -> stage(0).generator.getTier()));
        assertEquals(1, (int) call(() -> stage(0).generator.getCount()));
        assertEquals(1, (int) call(() -> stage(0).stageAgents.size()));
        assertEquals("" + (tier + 1), stored("Stage0").getString("prestigeLevel"));
    }

    @Test
    public void trucksCarryTheStockToTheBankAndATapSpeedsThemUp() {
        WareHouse warehouse = call(() -> view().wareHouse);
        // Waits until no truck is out, so the first truck seen afterwards carries this stock.
        waitFor(() -> warehouse.trucks.size() == 0, 15000);
        run(() -> warehouse.collectFromAgent(new BigDouble(5), stage(0).stageAgents.get(0)));
        waitFor(() -> warehouse.trucks.size() > 0, 10000);
        Truck truck = call(() -> (Truck) warehouse.trucks.get(0));
        double before = bank(), stock = call(() -> warehouse.getStoredProducts().toDouble());
        tapNow(() -> truck.collision);
        // Tapping a truck starts the speed-up; effective speed is then truckSpeed ×
        // speedUpMultiplier.
        assertTrue(call(() -> warehouse.isSpeedUpRunning()));
        assertEquals(call(() -> warehouse.truckSpeed * warehouse.speedUpMultiplier), call(() -> warehouse.getEffectiveTruckSpeed()), 1e-6);
        waitFor(() -> !warehouse.trucks.contains(truck), 10000);
        // The bank gains at least the 5 handed in, less the stock still waiting at the time of the
        // tap. The bank is also saved with its income.
        assertTrue(bank() >= before + 5 - stock);
        assertEquals(bank(), Double.parseDouble(stored("bank").getString("income")), 1e-6);
    }

    @Test
    public void upgradingTheWarehouseRaisesItsCapacityAndIsSavedWithTheNextTruck() {
        WareHouse warehouse = call(() -> view().wareHouse);
        // Gives exactly the upgrade cost, so the tap can afford it.
        give(call(() -> warehouse.getUpgradeCost().toDouble()));
        int level = call(() -> warehouse.level);
        double capacity = call(() -> warehouse.getCapacity().toDouble());
        double spent = ledger(true, "wareHouseUpgrade"), cost = call(() -> warehouse.getUpgradeCost().toDouble());
        tap(call(() -> warehouse.upgradeButton.getCenterX()), call(() -> warehouse.upgradeButton.getCenterY()));
        assertEquals(level + 1, (int) call(() -> warehouse.level));
        // Each warehouse level multiplies capacity by 1.2.
        assertEquals(capacity * 1.2, call(() -> warehouse.getCapacity().toDouble()), 1e-6);
        assertEquals(spent + cost, ledger(true, "wareHouseUpgrade"), 1e-6);
        awaitSavedWithTruck("warehouse", "currentLevel", "" + (level + 1));
    }

    @Test
    public void incomeFillsTheLevelBarAndTheLevelUpPopUpPaysAFifthOfTheCost() {
        LevelUpManager levels = call(LevelUpManager::getInstance);
        int level = call(() -> levels.level);
        double cost = call(() -> levels.getNextLevelCost().toDouble());
        // Rewards of level-ups the tests set aside before are not this one's.
        run(() -> PopUpManager.levelUpPopUp.coinsReward = new BigDouble(0));
        // Adds exactly the income still missing for the next level.
        run(() -> view().bank.addIncome(levels.getNextLevelCost().minus(levels.getEarnedCurrency()), "test"));
        LevelUpPopUp popUp = awaitIdle(LevelUpPopUp.class);
        assertEquals(level + 1, (int) call(() -> levels.level));
        double paid = ledger(false, "levelUPCoins");
        tapBox(() -> popUp.collision, "coinBox");
        // Collecting pays a fifth of that level's cost as earned levelUPCoins; a cost of 800 pays
        // 160.
        assertEquals(paid + cost / 5, ledger(false, "levelUPCoins"), 1e-6);
        waitFor(() -> !view().popUps.contains(popUp), 10000);
        awaitSavedWithTruck("progress", "level", "" + (level + 1));
    }
}
