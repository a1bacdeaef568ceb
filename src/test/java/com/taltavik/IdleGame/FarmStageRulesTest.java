/*
 * Checks the farm's formulas directly: stage and generator prices, production per tier, warehouse
 * growth, level thresholds, level-up and gift payouts, and saving and loading. Most tests build or
 * change objects inside one harness run and compare them with numbers derived by hand. Tests that
 * change shared objects, such as the warehouse level, the bank income, LevelUpManager or stored
 * stages, keep the old values and put them back in a finally block, so the later tests see an
 * untouched farm. The last two tests reuse FarmStageJobsTest's helpers to scroll and tap.
 */
package com.taltavik.IdleGame;

import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.popUps.LevelUpPopUp;
import com.taltavik.IdleGame.stage.PigFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Storage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

/** The rules under the farm's jobs: prices, production, capacity, level thresholds, gifts, and what they save. */
public class FarmStageRulesTest {

    @Before
    public void farm() {
        open(600);
    }

    static ViewIdleClickerGamePlay view() {
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    static StageAbstract stage(int index) {
        return (StageAbstract) StageManager.getInstance().stages.get(index);
    }

    @Test
    public void aStageUnlockCostsTenTimesMorePerStage() {
        run(() -> {
            float base = StageAbstract.stageUnlockBaseCost;
            // The first stage costs stageUnlockCost. Stage n costs 10^(n−1) × 2 × (n+1) × base, so
            // with a base of 100 stage 2 costs 6000 and stage 3 costs 80000.
            assertEquals(StageAbstract.stageUnlockCost.toDouble(), StageAbstract.computeStageCost(1).toDouble(), 1e-6);
            assertEquals(10 * 2 * 3 * base, StageAbstract.computeStageCost(2).toDouble(), 1e-3);
            assertEquals(100 * 2 * 4 * base, StageAbstract.computeStageCost(3).toDouble(), 1e-3);
        });
    }

    @Test
    public void aGeneratorPricesLevelsByStageAndCountAndDoublesProductionPerTier() {
        run(() -> {
            Generator generator = new Generator(stage(2), new BigDouble(10), 2, 0.5f, 30);
            // For stage 2 with base 10 the first level costs 10 × 100 × 3 = 3000, and production
            // is 100 × 2 = 200.
            assertEquals(10 * 100 * 3, generator.getNextCost().toDouble(), 1e-6);
            assertEquals(100 * 2, generator.getProduction().toDouble(), 1e-6);
            generator.count = 4;
            // At count 4 the price is four times the first, 12000. A balance of 11999 is one coin
            // short.
            assertEquals(10 * 100 * 3 * 4, generator.getNextCost().toDouble(), 1e-6);
            assertTrue(generator.canAfford(new BigDouble(12000)));
            assertFalse(generator.canAfford(new BigDouble(11999)));
            generator.count = 30;
            // At count 30, the maximum passed in, no balance buys a level, and the stage may
            // prestige.
            assertFalse(generator.canAfford(new BigDouble(1e12)));
            assertTrue(generator.canPrestige());
            generator.upgradeTier();
            assertEquals(1, generator.getCount());
            // A tier upgrade resets the count to 1 and doubles production to 400. A multiplier of
            // 2 doubles it again to 800.
            assertEquals(100 * 2 * 2, generator.getProduction().toDouble(), 1e-6);
            generator.setMultiplier(2);
            assertEquals(100 * 2 * 2 * 2, generator.getProduction().toDouble(), 1e-6);
            generator.count = 30;
            generator.tier = 3;
            // From tier 3 a full generator can no longer prestige.
            assertFalse(generator.canPrestige());
        });
    }

    @Test
    public void buyingALevelSpendsItsPriceAndAddsToProduction() {
        run(() -> {
            Generator generator = new Generator(stage(0), new BigDouble(10), 2, 0.5f, 30);
            Bank bank = new Bank();
            bank.income = new BigDouble(100);
            generator.count = 3;
            generator.buy(bank);
            // On stage 0 with base 10, a level at count 3 costs 30, leaving 70 of 100; production
            // becomes 2.5 at count 4.
            assertEquals(70, bank.getIncome().toDouble(), 1e-6);
            assertEquals(4, generator.getCount());
            assertEquals(2.5, generator.getProduction().toDouble(), 1e-6);
            // The badge: levels bought one after another at count 4, each at its own price (40 + 50).
            assertEquals(2, generator.getMaxAffordable(new BigDouble(90)));
            // 39 is less than the next price of 40, so nothing is affordable.
            assertEquals(0, generator.getMaxAffordable(new BigDouble(39)));
        });
    }

    @Test
    public void theWarehouseUpgradeAndCapacityGrowByTheirRatesAndTheBadgeCountsWhatTheBalanceBuys() {
        run(() -> {
            WareHouse warehouse = view().wareHouse;
            int level = warehouse.level;
            BigDouble income = view().bank.income;
            double rate = warehouse.costUpgradeRate.toDouble(), capRate = warehouse.capacityUpgradeRate.toDouble();
            try {
                warehouse.level = 3;
                // At level 3 the cost and the capacity each grow by their rate squared,
                // rate^(level − 1).
                assertEquals(warehouse.baseUpgradeCost * rate * rate, warehouse.getUpgradeCost().toDouble(), 1e-6);
                assertEquals(warehouse.baseCapacity.toDouble() * capRate * capRate, warehouse.getCapacity().toDouble(), 1e-6);
                view().startDoubleTruck();
                // While the double-truck timer runs, capacity doubles; the timer is stopped
                // straight away.
                assertEquals(2 * warehouse.baseCapacity.toDouble() * capRate * capRate, warehouse.getCapacity().toDouble(), 1e-6);
                view().doubleTruckTimer.stop();
                // A balance equal to the sum of the costs at levels 3, 4 and 5 buys exactly three
                // levels.
                view().bank.income = warehouse.getUpgradeCostAt(3).add(warehouse.getUpgradeCostAt(4)).add(warehouse.getUpgradeCostAt(5));
                assertEquals(3, warehouse.countAffordableLevels());
            } finally {
                warehouse.level = level;
                view().bank.income = income;
            }
        });
    }

    @Test
    public void levelsCost200Then400DoublingAndPayAFifthOfTheirCostOneLevelAtATime() {
        run(() -> {
            LevelUpManager levels = LevelUpManager.getInstance();
            int level = levels.level;
            BigDouble earned = levels.earnedCurrency;
            try {
                levels.level = 1;
                assertEquals(200, levels.getNextLevelCost().toDouble(), 1e-6);
                // The level bonus at level 1 is a fifth of the 200 cost, which is 40.
                assertEquals(40, levels.getBonusAmount().toDouble(), 1e-6);
                levels.level = 2;
                assertEquals(800, levels.getNextLevelCost().toDouble(), 1e-6);
                levels.level = 4;
                assertEquals(3200, levels.getNextLevelCost().toDouble(), 1e-6);
                levels.level = 1;
                // 200 + 800 + 5 is enough for two levels from level 1 with 5 left over.
                levels.earnedCurrency = new BigDouble(200 + 800 + 5);
                levels.updateLevelUp();
                assertEquals(2, levels.level);
                // Each updateLevelUp call takes one level: 1005 − 200 = 805 at level 2, then 805 −
                // 800 = 5 at level 3. The third call stops, because 5 does not reach the next
                // cost.
                assertEquals(805, levels.earnedCurrency.toDouble(), 1e-6);
                levels.updateLevelUp();
                assertEquals(3, levels.level);
                assertEquals(5, levels.earnedCurrency.toDouble(), 1e-6);
                levels.updateLevelUp();
                assertEquals(3, levels.level);
            } finally {
                levels.level = level;
                levels.earnedCurrency = earned;
                // The level-ups above queue rewards in the shared pop-up, so it is shown away and
                // its reward is zeroed.
                PopUpManager.getInstance().showGamePlay(PopUpManager.levelUpPopUp);
                PopUpManager.levelUpPopUp.coinsReward = new BigDouble(0);
            }
        });
    }

    @Test
    public void levelUpRewardsNotCollectedAddUpAndTheAdPaysTheirMultiple() {
        run(() -> {
            BigDouble earned = LevelUpManager.getInstance().earnedCurrency;
            try {
                LevelUpPopUp popUp = new LevelUpPopUp();
                Bank bank = new Bank();
                bank.income = new BigDouble(0);
                // Uncollected rewards add up: 40 then 160 make 200. The text shows only the latest
                // reward, "~160", and the ad text shows its multiple.
                popUp.setCoinsReward(bank, new BigDouble(40), true);
                popUp.setCoinsReward(bank, new BigDouble(160), true);
                assertEquals("~160", popUp.rewardText);
                assertEquals("~" + 160 * Game.levelUpRewardMultiplier, popUp.adRewardText);
                popUp.onAdRewarded();
                // The ad pays the whole 200 × levelUpRewardMultiplier into the bank, clears the
                // reward and moves the pop-up to state 4.
                assertEquals(200 * Game.levelUpRewardMultiplier, bank.getIncome().toDouble(), 1e-6);
                assertEquals(0, popUp.coinsReward.toDouble(), 1e-6);
                assertEquals(4, popUp.state);
            } finally {
                LevelUpManager.getInstance().earnedCurrency = earned;
            }
        });
    }

    @Test
    public void aCoinGiftPaysTwiceTheStageProductionAndADoubleGiftBoostIsCappedAtTwoForItsTime() {
        FarmStageJobsTest.scrollTo(0);
        // A gift counts only while its chicken walks below the stage's top edge: a chicken that spawned on the
        // farm's top row may walk above it, so its path is moved down (as a scroll moves it) and the game updates it.
        run(() -> stage(0).stageAgents.get(0).offsetY(Math.max(0, StageManager.getInstance().stageBounds.getTop() + 40 - stage(0).stageAgents.get(0).position.y)));
        // The two frames let the game update the moved chicken before the gift is set on it.
        frames(2);
        run(() -> {
            StageAbstract stage = stage(0);
            // Sets up a waiting gift by hand: its chicken, the looped coin animation and one
            // update.
            stage.pendingAgent = stage.stageAgents.get(0);
            stage.coinSkeleton.setAnimationLooped(StageAbstract.coin2Id, true);
            stage.update();
            double before = view().bank.getIncome().toDouble(), gift = stage.generator.getProduction().times(2.0).toDouble();
            // A touch at the centre of coinCollision takes the gift. It pays the production times
            // 2, clears pendingAgent and starts the spawn timer for the next gift.
            assertTrue(stage.handleTouch((int) ((stage.coinCollision.getLeft() + stage.coinCollision.getRight()) / 2), (int) ((stage.coinCollision.getTop() + stage.coinCollision.getBottom()) / 2)));
            assertEquals(before + gift, view().bank.getIncome().toDouble(), 1e-6);
            assertNull(stage.pendingAgent);
            assertTrue(stage.agentSpawnTimer.isActive());
            // A boost of 5 still leaves the multiplier at 2, for the giftDoubleProductionTimer
            // time from the config.
            stage.applyGiftBoost(5);
            assertEquals(2f, stage.generator.multiplier, 1e-6);
            assertEquals(GameConfigManager.getPowerUpsConfig().getDouble("giftDoubleProductionTimer"), stage.giftDoubleTimer.getDuration(), 1e-3);
            assertTrue(stage.giftDoubleTimer.isActive());
            stage.giftDoubleTimer.stop();
        });
    }

    @Test
    public void aSavedStageReplaysItsTiersAndLevelsWhenLoaded() {
        run(() -> {
            try {
                // Stores tier 2 and level 4 for stage 3 before a fresh PigFarm loads them.
                GameStorageManager.setStage(3, "prestigeLevel", "2");
                GameStorageManager.setStage(3, "currentLevel", "4");
                StageAbstract pigs = new PigFarm(view().bank, view().wareHouse, 3);
                pigs.loadProgress();
                assertEquals(2, pigs.generator.getTier());
                assertEquals(4, pigs.generator.getCount());
                // Loading replays the levels, and with them one agent for each level, 4 here.
                assertEquals(4, pigs.stageAgents.size());
                pigs.generator.count = 5;
                pigs.saveProgress();
                // Saving writes both fields back as strings.
                JSONObject saved = new JSONObject(Storage.getString("Stage3", "{}"));
                assertEquals("5", saved.getString("currentLevel"));
                assertEquals("2", saved.getString("prestigeLevel"));
            } finally {
                // The cached stage data and both storage keys are cleared, so later loads see
                // stage 3 as new.
                GameStorageManager.stageData.put(3, new JSONObject());
                Storage.removeKey("Stage3");
                Storage.removeKey("Stage_" + GameConfigManager.getStageName(3));
            }
        });
    }

    @Test
    public void theWarehouseLevelsAndTheBankSaveAndLoadBack() {
        run(() -> {
            WareHouse warehouse = view().wareHouse;
            LevelUpManager levels = LevelUpManager.getInstance();
            int level = warehouse.level, playerLevel = levels.level;
            BigDouble stock = warehouse.storedProducts, earned = levels.earnedCurrency;
            try {
                warehouse.level = 7;
                warehouse.storedProducts = new BigDouble(12.5);
                levels.level = 6;
                levels.earnedCurrency = new BigDouble(99);
                view().saveProgress();
                warehouse.level = 1;
                warehouse.storedProducts = new BigDouble(0);
                // Values are zeroed before loading, so the asserts can only pass if the saved
                // values came back.
                warehouse.loadSavedProgress();
                levels.loadProgress();
                assertEquals(7, warehouse.level);
                assertEquals(12.5, warehouse.storedProducts.toDouble(), 1e-6);
                assertEquals(6, levels.level);
                assertEquals(99, levels.earnedCurrency.toDouble(), 1e-6);
                // A new Bank loads the income just saved.
                assertEquals(view().bank.getIncome().toDouble(), new Bank().getIncome().toDouble(), 1e-6);
                GameStorageManager.setBank("income", "-5");
                // A stored negative income loads as 0, and the stored value is rewritten to 0 as
                // well.
                assertEquals(0, new Bank().getIncome().toDouble(), 1e-6);
                assertEquals(0, Double.parseDouble(new JSONObject(Storage.getString("bank", "{}")).getString("income")), 1e-6);
            } finally {
                warehouse.level = level;
                warehouse.storedProducts = stock;
                levels.level = playerLevel;
                levels.earnedCurrency = earned;
                view().saveProgress();
            }
        });
    }

    @Test
    public void unlockedStagesComeBackWhenTheFarmLoadsAndTheListOpensAtTheLastOne() {
        // Stage 1 is unlocked first if an earlier test left it locked.
        if (call(() -> stage(1).generator == null)) {
            FarmStageJobsTest.scrollTo(1);
            FarmStageJobsTest.give(call(() -> stage(1).upgradeCost.toDouble()));
            FarmStageJobsTest.tapLevelButton(1);
        }
        int level = call(() -> stage(1).generator.getCount());
        // Reopening view 600 reloads the whole farm from storage, so stage 1 must keep its level.
        run(() -> com.taltavik.newgameproject.Game.changeViewWithAds(600));
        waitForView(600);
        assertEquals(level, (int) call(() -> stage(1).generator.getCount()));
        // The list opens at the last unlocked stage, with its top edge 100 below viewTop, to
        // within 1.
        assertEquals(1, StageManager.savedStageIndex);
        // The last unlocked stage's top edge sits 100 below the top of the stage area.
        assertEquals(StageManager.viewTop + 100, call(() -> stage(1).position.y - stage(1).getCollisionHeight() / 2), 1);
    }
}
