/*
 * Checks the rules behind offline earnings, the rate-me pop-up, tutorial flags and gem payments by
 * calling game code directly inside run blocks rather than through taps. The tests change global
 * state: stored strings, ExtensionManager.launchCount, GameStorageManager fields and the wallet.
 * The rate-me and tutorial tests put back what they change in finally blocks, and the gem test
 * closes its pop-up at the end.
 */
package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.ComeBackRewardPopUp;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.popUps.RateMePopUp;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import org.junit.Before;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

/** Rules behind the farm's extra jobs: offline earnings, rate-me, tutorial flags, gem payments. */
public class FarmExtrasRulesTest {

    @Before
    public void farm() {
        open(600);
        run(() -> {
            while (view().popUps.size() > 0) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) view().popUps.get(0));
        });
    }

    static ViewIdleClickerGamePlay view() {
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    @Test
    public void offlineTimeBelowTheMinimumsPaysNothingAndTheSimulationIsBoundByStockAndTrucks() {
        run(() -> {
            ViewIdleClickerGamePlay v = view();
            ((com.taltavik.IdleGame.stage.StageAbstract) StageManager.getInstance().stages.get(0)).saveProgress();
            // A resumeTime five seconds short of shortIdleCapSeconds ago is below the minimum time
            // away, so checkOfflineReward queues no pop-up.
            v.resumeTime = System.currentTimeMillis() - (GameStorageManager.shortIdleCapSeconds - 5) * 1000;
            v.checkOfflineReward();
            assertEquals(0, v.popUps.size());
            // getElapsedSeconds gives 0 with no recorded last session (lastSessionTime 0), however
            // large the elapsed value, and gives 0 for a negative elapsed value.
            GameStorageManager.lastSessionTime = 0;
            GameStorageManager.elapsedSinceLastSession = 99_000_000L;
            assertEquals(0, GameStorageManager.getElapsedSeconds());
            GameStorageManager.lastSessionTime = 1;
            GameStorageManager.elapsedSinceLastSession = -5000;
            assertEquals(0, GameStorageManager.getElapsedSeconds());
            WareHouse w = v.wareHouse;
            double stock = w.getStoredProducts().toDouble(), rate = v.getProductionRate().toDouble(), capacity = w.getCapacity().toDouble();
            // 600 seconds offline must earn something, but no more than the stored stock plus 600
            // seconds of production. It also must not exceed 121 times the capacity, where 121 is
            // 600 / 5 + 1.
            double earned = w.calculateOfflineEarnings(600, v).toDouble();
            assertTrue(earned > 0);
            assertTrue(earned <= stock + rate * 600);
            assertTrue(earned <= capacity * (600 / 5 + 1));
        });
    }

    @Test
    public void rateMeNeedsAnUnratedInstallAndEnoughLaunchesAndWaitsOutItsDelay() {
        // launchCount and the stored rateApp value are saved first and put back in finally, so the
        // values forced below do not leak into later tests.
        int launches = ExtensionManager.launchCount;
        String rated = call(() -> Storage.getString("rateApp", "NA"));
        try {
            run(() -> {
                Storage.putString("rateApp", "NA");
                // The threshold is exact: one launch short leaves a new pop-up inactive, while
                // reaching rateMeLaunchCount with rateApp at "NA" makes it active.
                ExtensionManager.launchCount = Game.rateMeLaunchCount - 1;
                assertFalse(new RateMePopUp(view().bank).active);
                ExtensionManager.launchCount = Game.rateMeLaunchCount;
                RateMePopUp rateMe = new RateMePopUp(view().bank);
                assertTrue(rateMe.active);
                // While its timer runs, a tap on the first star is refused. With the timer
                // stopped, a tap at (5, 5) is taken but leaves the rating at 0.
                assertFalse(rateMe.onInput((int) rateMe.starPos1.x + 5, (int) rateMe.starPos1.y));
                rateMe.timer.stop();
                assertTrue(rateMe.onInput(5, 5));
                assertEquals(0, rateMe.rating);
                // Releasing on OK closes it and writes "rated", after which a fresh pop-up stays
                // inactive despite enough launches.
                assertTrue(rateMe.onTouchReleased((int) rateMe.okButton.getCenterX(), (int) rateMe.okButton.getCenterY()));
                assertFalse(rateMe.active);
                assertEquals("rated", Storage.getString("rateApp", "NA"));
                assertFalse(new RateMePopUp(view().bank).active);
            });
        } finally {
            ExtensionManager.launchCount = launches;
            run(() -> Storage.putString("rateApp", rated));
        }
    }

    @Test
    public void tutorialFlagsForceTheTapHintsShownAndTheMainFlagIsPerWorldButFactoryAlwaysShown() {
        run(() -> {
            String shown = Storage.getString("isTutorialShown", "false");
            try {
                Storage.putString("isTutorialShown", "false");
                GameStorageManager.loadTutorialFlags();
                // The three tap hints come out as shown even while the main flag reads "false".
                assertTrue(GameStorageManager.chickenTapTutorialShown && GameStorageManager.truckTapTutorialShown && GameStorageManager.conveyorTutorialShown);
                // The main flag is kept per world under the world's prefix. factory_ always
                // reports it shown, and zoo_ reads its own key. setTutorialShown writes
                // zoo_isTutorialShown for the loaded world.
                GameStorageManager.loadWorld("factory_");
                assertTrue(GameStorageManager.tutorialShown);
                GameStorageManager.loadWorld("zoo_");
                assertFalse(GameStorageManager.tutorialShown);
                GameStorageManager.setTutorialShown();
                assertEquals("true", Storage.getString("zoo_isTutorialShown", ""));
            } finally {
                Storage.removeKey("zoo_isTutorialShown");
                Storage.putString("isTutorialShown", shown);
                // An empty prefix loads the default world again for later tests.
                GameStorageManager.loadWorld("");
            }
        });
    }

    @Test
    public void gemPaymentsSpendOnlyGemsTheWalletHoldsAndShortfallOpensTheShop() {
        run(() -> {
            // A come-back pop-up with a 100-coin reward gives claimWithGems an offer to pay for.
            PopUpManager.getInstance().showComeBackReward(view().bank, new BigDouble(100.0), 400, 400, false, view());
            int cost = ComeBackRewardPopUp.gemCost;
            float gems = PlayerWallet.getBalance(0);
            // Spending the whole integer balance when it covers the cost leaves the wallet short:
            // 25 gems at a cost of 10 drop to 0, while 7 gems stay as they are and are already
            // short.
            if (gems >= cost) PlayerWallet.spend((int) gems, 0);
            double income = view().bank.getIncome().toDouble();
            PopUpManager.comeBackRewardPopUp.claimWithGems();
            // A shortfall opens the gem shop tagged ComeBackRewardPopUp, keeps the pop-up at state
            // 1 and pays nothing.
            assertSame(view().screenInsufficientGems, ViewIdleClickerGamePlay.activeScreen);
            assertEquals("ComeBackRewardPopUp", view().screenInsufficientGems.getViewName());
            assertEquals(1, PopUpManager.comeBackRewardPopUp.state);
            assertEquals(income, view().bank.getIncome().toDouble(), 1e-9);
            view().setCurrentScreen(null);
            // After adding exactly the cost the wallet covers it. The claim spends the cost and no
            // more, adds 200 to income (twice the 100 reward) and moves the pop-up to state 4.
            PlayerWallet.addCurrency(cost, 0, "achievementReward");
            float before = PlayerWallet.getBalance(0);
            PopUpManager.comeBackRewardPopUp.claimWithGems();
            assertEquals(before - cost, PlayerWallet.getBalance(0), 1e-6);
            assertEquals(income + 200, view().bank.getIncome().toDouble(), 1e-9 * income + 1e-6);
            assertEquals(4, PopUpManager.comeBackRewardPopUp.state);
            // Closes the pop-up so the queue is empty for later tests.
            PopUpManager.getInstance().showGamePlay(PopUpManager.comeBackRewardPopUp);
        });
    }
}
