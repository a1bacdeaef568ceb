package com.taltavik.IdleGame;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.GameHarness;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.popUps.PowerUpPopUp;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.player.PlayerWallet;
import org.junit.Before;
import org.junit.Test;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.*;

/** Farm jobs G10-G18: pick-ups, eggs, wheel, boosts, remove-ads and achievements, played by taps. */
public class FarmRewardJobsTest {

    @Before
    public void farm() {
        GameHarness.open(600);
    }

    static ViewIdleClickerGamePlay view() {
        return (ViewIdleClickerGamePlay) GameManager.currentView;
    }

    static LevelUpManager levels() {
        return LevelUpManager.getInstance();
    }

    /** Leaves one frame on a timer of the game, so its own next update fires it. */
    static void runOut(Timer timer) {
        GameHarness.run(() -> timer.update(timer.getRemainingTime() * 60 - 1));
    }

    /** Coins the bank has taken in from one source so far (the wallet's ledger of Bank.addIncome). */
    static double earned(String source) {
        return GameHarness.call(() -> {
            BigDouble total = (BigDouble) PlayerWallet.earnedRecords.get("currency:" + source);
            return total == null ? 0 : total.toDouble();
        });
    }

    /** Taps the middle of a named box of a hit-tested skeleton (null: its first box). */
    static void tapBox(Supplier<CollisionSpine> collision, String name) {
        float[] at = GameHarness.call(() -> {
            SkeletonBounds bounds = collision.get().bounds;
            for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
                if (name != null && !bounds.getBoundingBoxes().get(i).getName().equals(name)) continue;
                FloatArray polygon = bounds.getPolygons().get(i);
                float x = 0, y = 0;
                for (int k = 0; k < polygon.size; k += 2) {
                    x += polygon.get(k);
                    y += polygon.get(k + 1);
                }
                return new float[]{x * 2 / polygon.size, y * 2 / polygon.size};
            }
            throw new AssertionError("no box " + name);
        });
        GameHarness.tap(at[0], at[1]);
    }

    /** Waits until the given pop-up leads the queue in the given state; pop-ups queued before it are closed. */
    static <T extends GamePlayPopUp> T awaitPopUp(Class<T> type, BooleanSupplier ready) {
        GameHarness.waitFor(() -> {
            if (view().popUps.size() == 0) return false;
            Object head = view().popUps.get(0);
            if (!type.isInstance(head)) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) head);
            return type.isInstance(head) && ready.getAsBoolean();
        }, 10_000);
        return GameHarness.call(() -> type.cast(view().popUps.get(0)));
    }

    static GamePlayPopUp head() {
        return GameHarness.call(() -> view().popUps.size() == 0 ? null : (GamePlayPopUp) view().popUps.get(0));
    }

    static void awaitClosed(GamePlayPopUp popUp) {
        GameHarness.waitFor(() -> !view().popUps.contains(popUp), 10_000);
    }

    /** Runs the free pick-up timer out until a pick-up of that type bounces on screen. */
    static PowerUp spawnFreePickUp(String type) {
        PowerUp pickUp = GameHarness.call(() -> levels().speedUpPowerUp);
        for (int i = 0; i < 4; i++) {
            GameHarness.run(() -> levels().restartPowerUpTimer());
            runOut(levels().powerUpTimer);
            GameHarness.waitFor(() -> !levels().powerUpTimer.isActive() && !pickUp.hide, 5_000);
            if (type.equals(pickUp.rewardType)) return pickUp;
        }
        throw new AssertionError("no " + type + " pick-up");
    }

    static void tapPickUp(PowerUp pickUp) {
        float[] at = GameHarness.call(() -> new float[]{(pickUp.collision.getLeft() + pickUp.collision.getRight()) / 2,
                (pickUp.collision.getTop() + pickUp.collision.getBottom()) / 2});
        GameHarness.tap(at[0], at[1]);
    }

    @Test
    public void g11FreeCoinPickUpOpensItsPopUpAndCollectPaysAQuarterOfTheBonus() {
        PowerUp pickUp = spawnFreePickUp("coin");
        tapPickUp(pickUp);
        PowerUpPopUp popUp = awaitPopUp(PowerUpPopUp.class, () -> ((PowerUpPopUp) view().popUps.get(0)).state == 1);
        double quarter = GameHarness.call(() -> levels().getBonusAmount().toDouble() / 4);
        double before = earned("onPowerUpCoinsCollected");
        tapBox(() -> popUp.collision, "coinBox");
        assertEquals(quarter, earned("onPowerUpCoinsCollected") - before, 1e-6);
        awaitClosed(popUp);
    }
}
