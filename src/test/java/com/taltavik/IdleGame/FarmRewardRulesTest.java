/*
 * Checks the reward rules one at a time by building each pop-up or achievement directly through
 * the harness, driving the method that pays it and reading the change in the wallet's earned
 * totals for that reward's source. Each test takes a mark with earned() before a payout and
 * compares the difference after it, so payouts from earlier tests never count. The static helpers
 * earned, levels and view come from FarmRewardJobsTest. Tests that change shared state, such as
 * game speed, a wallet balance, an achievement flag or the stored remove-ads key, put it back
 * before they end.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.GameHarness;
import com.taltavik.IdleGame.Achievements.Achievement;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.popUps.GoldenEggPopUp;
import com.taltavik.IdleGame.popUps.PowerUpPopUp;
import com.taltavik.IdleGame.popUps.RewardWheelPopUp;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import org.junit.Before;
import org.junit.Test;

import static com.taltavik.IdleGame.FarmRewardJobsTest.earned;
import static com.taltavik.IdleGame.FarmRewardJobsTest.levels;
import static com.taltavik.IdleGame.FarmRewardJobsTest.view;
import static org.junit.Assert.*;

/** The rules under the farm's rewards: multipliers, wheel slots, achievement goals and claims, the stored remove-ads entitlement. */
public class FarmRewardRulesTest {

    @Before
    public void farm() {
        // Every test starts with the harness opened on view 600, the farm.
        GameHarness.open(600);
    }

    /**
     * Builds a power-up pop-up in the order the pop-up needs: reward type first, then its cost,
     * then init, then configure with the base amount. isAd marks a pop-up that was itself picked
     * up from an ad; the first test shows that such a pop-up pays only the base amount.
     */
    static PowerUpPopUp powerUpPopUp(boolean isAd, String type, double amount) {
        return GameHarness.call(() -> {
            PowerUpPopUp popUp = new PowerUpPopUp(isAd);
            popUp.setRewardType(type);
            popUp.loadCost();
            popUp.init();
            popUp.configure(null, new com.taltavik.IdleGame.BigDouble.BigDouble(amount), true);
            return popUp;
        });
    }

    @Test
    public void powerUpAdPaysTheMultipliedRewardExceptOnTheAdPickUpAndAdSpeedUpLastsFiveTimesLonger() {
        double before = earned("onPowerUpCoinsCollected");
        // A normal pop-up rewarded by an ad pays the base times Game.powerUpRewardMultiplier, so
        // 100 coins pay 100 × multiplier.
        GameHarness.run(powerUpPopUp(false, "coin", 100)::onAdRewarded);
        assertEquals(100.0 * Game.powerUpRewardMultiplier, earned("onPowerUpCoinsCollected") - before, 1e-6);
        before = earned("onPowerUpCoinsCollected");
        // The same ad on an ad pick-up pays the plain 100.
        GameHarness.run(powerUpPopUp(true, "coin", 100)::onAdRewarded);
        assertEquals(100.0, earned("onPowerUpCoinsCollected") - before, 1e-6);

        // An ad speed-up sets game speed to 2, and its timer runs five times the default speed-up
        // duration.
        GameHarness.run(powerUpPopUp(true, "speedUp", 0)::onAdRewarded);
        assertEquals(2, (int) GameHarness.call(() -> view().gameSpeed));
        assertEquals(levels().defaultSpeedUpDuration * 5, GameHarness.call(() -> levels().speedUpTimer.getDuration()), 1e-3);
        // The timer is run out and speed is awaited back at 1, so later tests do not run at double
        // speed.
        FarmRewardJobsTest.runOut(levels().speedUpTimer);
        GameHarness.waitFor(() -> view().gameSpeed == 1, 5_000);
    }

    @Test
    public void gemClaimSpendsTheCostForTheMultipliedRewardAndWithoutGemsOpensTheShopInstead() {
        PowerUpPopUp popUp = powerUpPopUp(false, "coin", 100);
        int cost = PowerUpPopUp.powerUpCost;
        // Adds the difference between the gem cost and the current gem balance, which may be
        // negative, so the balance equals the cost exactly and the claim leaves 0.
        GameHarness.run(() -> PlayerWallet.addCurrency(cost - (int) PlayerWallet.getBalance(0), 0, "achievmentPanel"));
        double before = earned("onPowerUpCoinsCollected");
        // Completing animations[6] stands for the gem-claim button; it spends the cost, pays the
        // multiplied reward and moves the pop-up to state 4.
        GameHarness.run(() -> popUp.animationStateCompleteOfSkeleton(popUp.animations[6]));
        assertEquals(0, (int) PlayerWallet.getBalance(0));
        assertEquals(100.0 * Game.powerUpRewardMultiplier, earned("onPowerUpCoinsCollected") - before, 1e-6);
        assertEquals(4, popUp.state);

        // A second claim with no gems left must pay nothing. It is measured against the mark taken
        // before the first claim, so the total stays at the first payout, 300 here. The pop-up
        // drops back to state 1 and screen 424, the shop, opens; the test dismisses it again.
        GameHarness.run(() -> popUp.animationStateCompleteOfSkeleton(popUp.animations[6]));
        assertEquals(before + 300, earned("onPowerUpCoinsCollected"), 1e-6);
        assertEquals(1, popUp.state);
        assertEquals(424, (int) GameHarness.call(() -> view().getCurrentScreen().id));
        GameHarness.run(() -> view().dismiss());
    }

    @Test
    public void goldenEggPaysThePoolTimesTheBarFillRoundedUpAndTwiceThatAfterAnAd() {
        GoldenEggPopUp egg = GameHarness.call(() -> {
            GoldenEggPopUp popUp = new GoldenEggPopUp();
            popUp.show();
            popUp.reset(false);
            // A bar filled to a quarter of maxProgress.
            popUp.progress = popUp.maxProgress / 4;
            return popUp;
        });
        // The pool is three quarters of the level bonus; with a bonus of 40 the pool is 30.
        double pool = GameHarness.call(() -> levels().getBonusAmount().toDouble() * 0.75);
        assertEquals(pool, egg.pool.toDouble(), 1e-6);
        double before = earned("onPowerUpCoinsCollected");
        GameHarness.run(() -> egg.grantReward(egg.pool));
        // The payout is the pool times the bar fill, rounded up: 30 / 4 = 7.5 pays 8.
        assertEquals(Math.ceil(pool / 4), earned("onPowerUpCoinsCollected") - before, 1e-6);
        before = earned("onPowerUpCoinsCollected");
        // After an ad the pool passed in is doubled, so the same quarter bar pays ceil(30 / 2) =
        // 15.
        GameHarness.run(() -> egg.grantReward(egg.pool.times(2)));
        assertEquals(Math.ceil(pool / 2), earned("onPowerUpCoinsCollected") - before, 1e-6);
    }

    @Test
    public void wheelSlotsPayTheirConfiguredShareOfTheBonusAndClosingWithoutASpinPaysNothing() throws Exception {
        RewardWheelPopUp wheel = GameHarness.call(() -> {
            RewardWheelPopUp popUp = new RewardWheelPopUp();
            popUp.init();
            popUp.start();
            return popUp;
        });
        double bonus = GameHarness.call(() -> levels().getBonusAmount().toDouble());
        // Slot i pays the percentage stored under key i + 1 of luckyWheelRewards; with a bonus of
        // 200 and a share of 15, that slot holds 30.
        for (int i = 0; i < 10; i++) {
            int share = GameConfigManager.luckyWheelRewards.getInt("" + (i + 1));
            assertEquals(bonus * share / 100, wheel.coinValues[i].toDouble(), 1e-6);
        }
        // start() picks a prize from 1 to 10; 0 means no spin.
        assertTrue(wheel.prizeIndex >= 1 && wheel.prizeIndex <= 10);

        double before = earned("onRewardWheelCoinCollected");
        GameHarness.run(() -> {
            // Forcing prize 0 and completing the closing animation must leave the wheel's earned
            // total exactly unchanged, with a delta of 0.
            wheel.prizeIndex = 0;
            wheel.setState(RewardWheelPopUp.STATE_CLOSING);
            wheel.animationStateCompleteOfSkeleton(wheel.animationIds[RewardWheelPopUp.ANIM_IN]);
        });
        assertEquals(before, earned("onRewardWheelCoinCollected"), 0);
    }

    static Achievement achievement(String id, int multiplier, int random) {
        // minRandom and maxRandom are equal, so the first goal is exactly `random`. The multiplier
        // is added to the goal for each level, and rewardMultiplier 2 scales the claim. Stored
        // keys take the prefix w3rule_ and end with the id.
        return GameHarness.call(() -> new Achievement(id, "w3rule_", new JsonReader().parse("{name:T,description:D,multiplier:\"" + multiplier
                + "\",minRandom:\"" + random + "\",maxRandom:\"" + random + "\",rewardMultiplier:\"2\"}")));
    }

    @Test
    public void achievementGoalGrowsPerLevelSurplusCarriesOverAndAClaimPaysTheScaledBonus() {
        Achievement a = achievement("goal", 5, 3);
        // With multiplier 5 and random 3 the first goal is 3.
        assertEquals(3, a.requiredValue, 0);
        GameHarness.run(() -> {
            for (int i = 0; i < 2; i++) a.addProgress();
        });
        assertFalse(a.hasUnclaimedReward);
        GameHarness.run(() -> {
            for (int i = 0; i < 3; i++) a.addProgress();
        });
        assertTrue(a.hasUnclaimedReward);
        // Five progress steps against a goal of 3 reach it and keep the surplus: 5 − 3 = 2. The
        // unclaimed flag is also stored as "true".
        assertEquals(2, a.currentValue, 0);
        assertEquals("true", Storage.getString("w3rule_hasUnclaimedReward_goal", ""));

        // A claim pays the level bonus times rewardMultiplier 2.
        double reward = GameHarness.call(() -> levels().getBonusAmount().toDouble() * 2);
        double before = earned("achievement");
        GameHarness.run(a::claimReward);
        assertEquals(reward, earned("achievement") - before, 1e-6);
        assertFalse(a.hasUnclaimedReward);
        // After the claim the level is 1 and the goal grows by the multiplier, 3 + 5 = 8. Both
        // level and flag are stored.
        assertEquals(8, a.requiredValue, 0);
        assertEquals("1", Storage.getString("w3rule_currentLevel_goal", ""));
        assertEquals("false", Storage.getString("w3rule_hasUnclaimedReward_goal", ""));
    }

    @Test
    public void aGoalOfFiftyOrMoreIsReachedOnlyAtTheWholeRequiredValue() {
        // A goal of 50 is reached only on the 50th step, and no surplus is left afterwards.
        Achievement a = achievement("goal50", 5, 50);
        GameHarness.run(() -> {
            for (int i = 0; i < 49; i++) a.addProgress();
        });
        assertFalse(a.hasUnclaimedReward);
        GameHarness.run(a::addProgress);
        assertTrue(a.hasUnclaimedReward);
        assertEquals(0, a.currentValue, 0);
    }

    @Test
    public void stageAchievementsMaxOutAtTheLevelTheStageCountAllowsAndTheBadgeCountsUnclaimedOnly() {
        int stages = GameStorageManager.getStageCount() - 2;
        Achievement a = achievement("unlockStages", 1, 1);
        // Finds the highest level whose cumulative cost 1 + 2 + … + level stays below the stage
        // count minus 2. With 10 stages the loop ends at level 3, cost 6, so maxLevel is 2.
        int level = 0, cost = 0;
        while (cost + level + 1 < stages) cost += ++level;
        assertEquals(level - 1, a.maxLevel);
        GameHarness.run(() -> {
            // Pushing the level past maxLevel and adding progress must report maxed out and leave
            // no progress.
            a.level = a.maxLevel + 1;
            a.addProgress();
        });
        assertTrue(a.isMaxedOut());
        assertEquals(0, a.currentValue, 0);

        // countUnlocked counts waiting rewards, so flipping one achievement's flag moves it by
        // exactly one. The flag is restored afterwards.
        int unclaimed = GameHarness.call(AchievementTracker::countUnlocked);
        Achievement speedUp = GameHarness.call(() -> (Achievement) AchievementTracker.getAchievements().get("speedUpGift"));
        boolean had = speedUp.hasUnclaimedReward;
        GameHarness.run(() -> speedUp.hasUnclaimedReward = !had);
        assertEquals(unclaimed + (had ? -1 : 1), (int) GameHarness.call(AchievementTracker::countUnlocked));
        GameHarness.run(() -> speedUp.hasUnclaimedReward = had);
    }

    @Test
    public void aStoredRemoveAdsEntitlementDisablesAdsAtTheNextLoad() {
        GameHarness.run(() -> {
            // The entitlement is read only when initAds runs, so the key is written first and ads
            // are re-initialised to load it.
            Storage.putString("REMOVE_ADS", "true");
            Game.initAds();
        });
        assertTrue(Game.adsDisabled);
        assertFalse(GameHarness.call(Game::shouldShowLevelUpAd));
        GameHarness.run(() -> {
            // Removing the key and loading again turns ads back on for the other tests.
            Storage.removeKey("REMOVE_ADS");
            Game.initAds();
        });
        assertFalse(Game.adsDisabled);
    }
}
