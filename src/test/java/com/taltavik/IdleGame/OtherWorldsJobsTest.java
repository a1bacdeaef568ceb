package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Storage;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The factory (601), restaurant (603) and zoo (604) worlds open, load, produce and save under their
 * own prefix; the factory's warehouse button and the restaurant's customers.
 */
public class OtherWorldsJobsTest {

    /**
     * Opens the world, upgrades its first stage with a tap, waits until deliveries raise its saved
     * bank, and collects the level-up pop-up that income brings.
     */
    private static void worldRunsAndSaves(int viewId, String prefix, Class<?> viewClass) {
        openWorld(viewId);
        assertTrue(viewClass.isInstance(GameManager.currentView));
        StageAbstract stage = GameHarness.call(() -> (StageAbstract) StageManager.getInstance().stages.get(0));
        assertTrue(GameHarness.call(() -> stage.generator != null));
        GameHarness.run(() -> stage.bank.addIncome(new BigDouble(50.0), "test"));
        int count = GameHarness.call(() -> stage.generator.getCount());
        float[] c = GameHarness.call(() -> new float[]{stage.levelUpButton.getCenterX(), stage.levelUpButton.getCenterY()});
        GameHarness.tap(c[0], c[1]);
        assertEquals(count + 1, (int) GameHarness.call(() -> stage.generator.getCount()));
        JSONObject saved = new JSONObject(GameHarness.call(() -> Storage.getString(prefix + "Stage0", "{}")));
        assertEquals(count + 1, saved.getInt("currentLevel"));
        double income = GameHarness.call(() -> stage.bank.getIncome().toDouble());
        GameHarness.waitFor(() -> BigDouble.parse(new JSONObject(Storage.getString(prefix + "bank", "{}")).optString("income", "0")).toDouble() > income, 30_000);
        int level = GameHarness.call(() -> LevelUpManager.getInstance().level);
        GameHarness.run(() -> stage.bank.addIncome(LevelUpManager.getInstance().getNextLevelCost(), "test"));
        GameHarness.waitFor(() -> queued().contains(PopUpManager.levelUpPopUp) && PopUpManager.levelUpPopUp.state == 1, 10_000);
        GameHarness.tapBox(() -> PopUpManager.levelUpPopUp.collision, "coinBox");
        GameHarness.waitFor(() -> !queued().contains(PopUpManager.levelUpPopUp), 5_000);
        GameHarness.waitFor(() -> new JSONObject(Storage.getString(prefix + "progress", "{}")).optInt("level") > level, 20_000);
    }

    /** Opens the world and takes away what its load queued (e.g. a come-back reward), so taps reach the world. */
    private static void openWorld(int viewId) {
        GameHarness.open(viewId);
        GameHarness.frames(5);
        GameHarness.run(() -> { while (queued().size() > 0) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) queued().get(0)); });
    }

    /** The current world view's pop-up queue. */
    private static com.taltavik.platform.ArrayList<?> queued() {
        try {
            return (com.taltavik.platform.ArrayList<?>) GameManager.currentView.getClass().getField("popUps").get(GameManager.currentView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void factoryRunsAndSaves() {
        worldRunsAndSaves(601, "factory_", ViewIdleFactoryGamePlay.class);
    }

    @Test
    public void restaurantRunsAndSaves() {
        worldRunsAndSaves(603, "restaurant_", ViewIdleRestaurantGamePlay.class);
    }

    @Test
    public void zooRunsAndSaves() {
        worldRunsAndSaves(604, "zoo_", ViewIdleZooGamePlay.class);
    }

    @Test
    public void factoryWarehouseButtonDoublesAllProductionForAnAd() {
        openWorld(601);
        ViewIdleFactoryGamePlay view = (ViewIdleFactoryGamePlay) GameManager.currentView;
        float[] c = GameHarness.call(() -> new float[]{view.warehouseButton.getCenterX(), view.warehouseButton.getCenterY()});
        GameHarness.tap(c[0], c[1]);
        GameHarness.waitFor(() -> queued().size() > 0 && queued().get(0) == PopUpManager.doubleOverAllProductionPopUp
                && PopUpManager.doubleOverAllProductionPopUp.state == 1, 10_000);
        assertEquals(4, PopUpManager.doubleOverAllProductionPopUp.popupType);
        GameHarness.tapBox(() -> PopUpManager.doubleOverAllProductionPopUp.collision, "claimBox");
        GameHarness.waitFor(() -> !queued().contains(PopUpManager.doubleOverAllProductionPopUp), 10_000);
        assertTrue(GameHarness.call(view::isPaused));
    }

    @Test
    public void aTappedRestaurantCustomerIsBoosted() {
        openWorld(603);
        Restaurant stage = GameHarness.call(() -> (Restaurant) StageManager.getInstance().stages.get(0));
        GameHarness.waitFor(() -> stage.activeCustomers.size() > 0 && !stage.activeCustomers.get(0).cooldownTimer.isActive(), 20_000);
        Customer customer = GameHarness.call(() -> stage.activeCustomers.get(0));
        GameHarness.tapBox(() -> customer.collision, null);
        assertTrue(GameHarness.call(() -> customer.cooldownTimer.isActive()));
    }
}
