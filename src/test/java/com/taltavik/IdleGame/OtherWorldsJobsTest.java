/*
 * Drives the factory, restaurant and zoo worlds through GameHarness and checks both their live
 * state and what Storage holds under each world's key prefix. Three shared scenarios take a view
 * id and a prefix and are run once per world by one-line tests; the other tests each exercise one
 * world's own parts. Every test starts with openWorld, which empties the view's pop-up queue so
 * that later taps land on the world. The reflective helpers part and queued read from whichever
 * view is current, so they only work once a world is open.
 */
package com.taltavik.IdleGame;

import com.taltavik.GameHarness;
import com.taltavik.IdleGame.Achievements.Achievement;
import com.taltavik.IdleGame.Achievements.AchievementPanel;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.popUps.LevelUpPopUp;
import com.taltavik.IdleGame.popUps.TruckSelectPopUp;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.factory.Factory;
import com.taltavik.IdleGame.stage.factory.FactoryWarehouse;
import com.taltavik.IdleGame.stage.factory.ShipmentBox;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.IdleGame.stage.zoo.Zoo;
import com.taltavik.IdleGame.stage.zoo.ZooAnimal;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The factory (601), restaurant (603) and zoo (604) worlds open, load, produce and save under their
 * own prefix; the factory's conveyors, buttons and shipment boxes, the restaurant's customers, the zoo's
 * animals and visitors, and each world's truck select and achievements.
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
        // Gives the stage enough money for the level-up tap below to buy one generator level; the
        // count check after the tap expects exactly one.
        GameHarness.run(() -> stage.bank.addIncome(new BigDouble(50.0), "test"));
        int count = GameHarness.call(() -> stage.generator.getCount());
        // Both centre coordinates are read in a single call, so the tap uses one consistent button
        // position.
        float[] c = GameHarness.call(() -> new float[]{stage.levelUpButton.getCenterX(), stage.levelUpButton.getCenterY()});
        GameHarness.tap(c[0], c[1]);
        assertEquals(count + 1, (int) GameHarness.call(() -> stage.generator.getCount()));
        // The save is read straight after the tap with no waitFor, so the upgrade must already be
        // written by then. A missing key parses as {}, and getInt then throws instead of
        // comparing.
        JSONObject saved = new JSONObject(GameHarness.call(() -> Storage.getString(prefix + "Stage0", "{}")));
        assertEquals(count + 1, saved.getInt("currentLevel"));
        // Takes a snapshot of income after the upgrade. The wait below passes once the saved
        // bank's income field, parsed with BigDouble.parse and read as "0" when absent, rises
        // above it within 30 seconds.
        double income = GameHarness.call(() -> stage.bank.getIncome().toDouble());
        GameHarness.waitFor(() -> BigDouble.parse(new JSONObject(Storage.getString(prefix + "bank", "{}")).optString("income", "0")).toDouble() > income, 30_000);
        int level = GameHarness.call(() -> LevelUpManager.getInstance().level);
        // Adds exactly the next level's cost to the bank so that the level-up pop-up gets queued.
        GameHarness.run(() -> stage.bank.addIncome(LevelUpManager.getInstance().getNextLevelCost(), "test"));
        // Tapping waits until the pop-up is both queued and in state 1, the same condition the
        // other pop-up waits in this class check.
        GameHarness.waitFor(() -> queued().contains(PopUpManager.levelUpPopUp) && PopUpManager.levelUpPopUp.state == 1, 10_000);
        GameHarness.tapBox(() -> PopUpManager.levelUpPopUp.collision, "coinBox");
        GameHarness.waitFor(() -> !queued().contains(PopUpManager.levelUpPopUp), 5_000);
        // Saved progress is checked only after the pop-up has left the queue, and its level must
        // end up above the recorded one.
        GameHarness.waitFor(() -> new JSONObject(Storage.getString(prefix + "progress", "{}")).optInt("level") > level, 20_000);
    }

    /** Opens the world and takes away what its load queued (e.g. a come-back reward), so taps reach the world. */
    private static void openWorld(int viewId) {
        GameHarness.open(viewId);
        GameHarness.frames(5);
        // The loop ends only if each showGamePlay call takes the head of the queue out; otherwise
        // the size never drops.
        GameHarness.run(() -> { while (queued().size() > 0) PopUpManager.getInstance().showGamePlay((GamePlayPopUp) queued().get(0)); });
    }

    /** A public field of the current world view (the three views name their parts alike). */
    private static Object part(String name) {
        try {
            // getField finds only public fields, inherited ones included. A missing name becomes
            // an AssertionError, so the test fails instead of raising a checked exception.
            return GameManager.currentView.getClass().getField(name).get(GameManager.currentView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The current world view's pop-up queue. */
    private static com.taltavik.platform.ArrayList<?> queued() {
        try {
            // The cast is unchecked; callers only use size, get and contains on the result.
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
        // The doubling pop-up must be at the head of the queue, not just somewhere in it, and in
        // state 1 before its claimBox is tapped.
        GameHarness.waitFor(() -> queued().size() > 0 && queued().get(0) == PopUpManager.doubleOverAllProductionPopUp
                && PopUpManager.doubleOverAllProductionPopUp.state == 1, 10_000);
        // Type 4 marks the warehouse button's request; the box-button test expects 3 from the same
        // pop-up object.
        assertEquals(4, PopUpManager.doubleOverAllProductionPopUp.popupType);
        GameHarness.tapBox(() -> PopUpManager.doubleOverAllProductionPopUp.collision, "claimBox");
        GameHarness.waitFor(() -> !queued().contains(PopUpManager.doubleOverAllProductionPopUp), 10_000);
        assertTrue(GameHarness.call(view::isDoubleProductionActive));
    }

    @Test
    public void aTappedRestaurantCustomerIsBoosted() {
        openWorld(603);
        Restaurant stage = GameHarness.call(() -> (Restaurant) StageManager.getInstance().stages.get(0));
        // Waits for a customer whose cooldown is idle, so the tap's effect shows as that timer
        // going from inactive to active.
        GameHarness.waitFor(() -> stage.activeCustomers.size() > 0 && !stage.activeCustomers.get(0).cooldownTimer.isActive(), 20_000);
        Customer customer = GameHarness.call(() -> stage.activeCustomers.get(0));
        GameHarness.tapNow(() -> customer.collision);
        assertTrue(GameHarness.call(() -> customer.cooldownTimer.isActive()));
        // Counts glow slots that are set and have an attachment. It is evaluated once after the
        // tap, where it must be positive, and once after the boost ends, where it must be zero.
        java.util.concurrent.Callable<Integer> glowing = () -> {
            int n = 0;
            for (int i = 0; i < customer.glowSlots.size(); i++)
                if (customer.glowSlots.get(i) != null && customer.glowSlots.get(i).getAttachment() != null) n++;
            return n;
        };
        assertTrue(GameHarness.call(glowing) > 0);
        // The placeholder clips are short, so the boost is shortened to end while the customer is
        // still at the table; its glow goes then.
        GameHarness.run(() -> customer.cooldownTimer.setDuration(0.2f));
        GameHarness.waitFor(() -> !customer.cooldownTimer.isActive(), 10_000);
        assertEquals(0, (int) GameHarness.call(glowing));
    }

    @Test
    public void aTappedFactoryConveyorRunsFastAndSpeedsItsWorkers() {
        openWorld(601);
        Factory stage = GameHarness.call(() -> (Factory) StageManager.getInstance().stages.get(0));
        Factory.Conveyor conveyor = GameHarness.call(() -> stage.conveyors.get(0));
        // Waits for at least one worker because the boost check below reads workers.get(0). It
        // also waits for the timer to be idle so the tap can start it.
        GameHarness.waitFor(() -> conveyor.workers.size() > 0 && !conveyor.speedTimer.isActive(), 10_000);
        GameHarness.tapBox(() -> conveyor.collision, "boundingbox");
        assertTrue(GameHarness.call(() -> conveyor.speedTimer.isActive()));
        // The conveyor skeleton must switch to its fast animation on the tap itself.
        assertEquals(conveyor.fastAnimation, (int) GameHarness.call(() -> conveyor.skeleton.animationId));
        // Two frames pass before the worker check, so the worker flag is not required to be set on
        // the tap itself.
        GameHarness.frames(2);
        assertTrue(GameHarness.call(() -> conveyor.workers.get(0).isSpeedBoosted));
    }

    @Test
    public void aTappedWarehouseConveyorSpeedsTheShipmentBoxes() {
        openWorld(601);
        FactoryWarehouse warehouse = (FactoryWarehouse) GameHarness.call(() -> ((ViewIdleFactoryGamePlay) GameManager.currentView).warehouse);
        // The tap is made only while the speed-up timer is idle and some products are stored.
        GameHarness.waitFor(() -> !warehouse.speedUpTimer.isActive() && warehouse.storedProducts.greaterThan(0.0), 20_000);
        float speed = GameHarness.call(() -> warehouse.getEffectiveTruckSpeed());
        GameHarness.tapBox(() -> warehouse.conveyorCollision, "boundingbox");
        assertTrue(GameHarness.call(() -> warehouse.speedUpTimer.isActive()));
        // The effective speed must be the earlier snapshot times speedUpMultiplier, within 1e-6;
        // for example 2.0 with a multiplier of 1.5 must read 3.0.
        assertEquals(speed * warehouse.speedUpMultiplier, GameHarness.call(() -> warehouse.getEffectiveTruckSpeed()), 1e-6);
        // The switch to idleFastAnim may come after the timer starts, so it is awaited for up to 5
        // seconds.
        GameHarness.waitFor(() -> warehouse.conveyorSkeleton.animationId == warehouse.idleFastAnim, 5_000);
    }

    @Test
    public void factoryBoxButtonDoublesTheBoxLoadForAnAd() {
        openWorld(601);
        ViewIdleFactoryGamePlay view = (ViewIdleFactoryGamePlay) GameManager.currentView;
        // Starts from doubling being off, so the later true reading can only come from this claim.
        assertFalse(GameHarness.call(view::isDoubleTruckActive));
        double capacity = GameHarness.call(() -> view.warehouse.truckCapacity.toDouble());
        GameHarness.tapBox(() -> view.truckButton.collision, null);
        GameHarness.waitFor(() -> queued().size() > 0 && queued().get(0) == PopUpManager.doubleOverAllProductionPopUp
                && PopUpManager.doubleOverAllProductionPopUp.state == 1, 10_000);
        // Type 3 marks the box button's request, unlike the 4 the warehouse button produces.
        assertEquals(3, PopUpManager.doubleOverAllProductionPopUp.popupType);
        GameHarness.tapBox(() -> PopUpManager.doubleOverAllProductionPopUp.collision, "claimBox");
        GameHarness.waitFor(() -> !queued().contains(PopUpManager.doubleOverAllProductionPopUp), 10_000);
        assertTrue(GameHarness.call(view::isDoubleTruckActive));
        // Capacity must reach exactly twice the snapshot under a plain == on doubles, for example
        // 100.0 becoming 200.0, together with button state 3.
        GameHarness.waitFor(() -> view.warehouse.truckCapacity.toDouble() == capacity * 2 && view.truckButton.getState() == 3, 5_000);
    }

    @Test
    public void factoryShipmentBoxCarriesItsLoadOffScreenIntoTheBank() {
        openWorld(601);
        FactoryWarehouse warehouse = (FactoryWarehouse) GameHarness.call(() -> ((ViewIdleFactoryGamePlay) GameManager.currentView).warehouse);
        // Picks up the first box while it is still left of screen centre, so its load and the bank
        // are read before it is delivered.
        GameHarness.waitFor(() -> warehouse.shipmentBoxes.size() > 0 && warehouse.shipmentBoxes.get(0).position.x < GameManager.screenWidth / 2f, 30_000);
        ShipmentBox box = GameHarness.call(() -> warehouse.shipmentBoxes.get(0));
        double amount = GameHarness.call(() -> box.amount.toDouble());
        // A box carries a positive load that is no larger than the truck capacity.
        assertTrue(amount > 0 && amount <= GameHarness.call(() -> warehouse.truckCapacity.toDouble()));
        double income = GameHarness.call(() -> warehouse.bank.getIncome().toDouble());
        GameHarness.waitFor(() -> box.delivered, 30_000);
        assertTrue(GameHarness.call(() -> box.position.x > GameManager.screenWidth && !warehouse.shipmentBoxes.contains(box)));
        // The check uses >= rather than == so that any other income added during the wait still
        // passes.
        assertTrue(GameHarness.call(() -> warehouse.bank.getIncome().toDouble()) >= income + amount);
    }

    @Test
    public void aZooUpgradeRevealsAnAnimalAndSeatsANewVisitor() {
        openWorld(604);
        Zoo stage = GameHarness.call(() -> (Zoo) StageManager.getInstance().stages.get(0));
        // Adds exactly the generator's next cost, so the following tap can afford one upgrade.
        GameHarness.run(() -> stage.bank.addIncome(stage.generator.getNextCost(), "test"));
        int animals = GameHarness.call(() -> stage.animalsShown);
        int agents = GameHarness.call(() -> stage.stageAgents.size());
        // Copies the current customers into a separate list, so customers added by the upgrade can
        // be told apart from existing ones.
        java.util.List<Object> before = GameHarness.call(() -> new java.util.ArrayList<Object>(stage.activeCustomers.items));
        float[] c = GameHarness.call(() -> new float[]{stage.levelUpButton.getCenterX(), stage.levelUpButton.getCenterY()});
        GameHarness.tap(c[0], c[1]);
        assertEquals(animals + 1, (int) GameHarness.call(() -> stage.animalsShown));
        assertEquals(agents + 1, (int) GameHarness.call(() -> stage.stageAgents.size()));
        // The revealed animal sits at index animals, the count before the tap; with 2 shown, index
        // 2 is the third animal.
        ZooAnimal animal = GameHarness.call(() -> (ZooAnimal) stage.zooAnimals.get(animals));
        assertTrue(GameHarness.call(() -> animal.position.x != 9999 && animal.delayTimer.isActive()));
        // Finds the first customer that is not in the snapshot, or null, which assertNotNull then
        // rejects.
        ZooCustomer visitor = GameHarness.call(() -> {
            for (int i = 0; i < stage.activeCustomers.size(); i++)
                if (!before.contains(stage.activeCustomers.get(i))) return (ZooCustomer) stage.activeCustomers.get(i);
            return null;
        });
        assertNotNull(visitor);
        // Seating is checked only once the visitor reaches state 3. Its chair must then be
        // occupied and its x must equal the chair bone's world x exactly.
        GameHarness.waitFor(() -> visitor.state == 3, 20_000);
        assertTrue(GameHarness.call(() -> visitor.chair.occupied && visitor.position.x == visitor.chair.bone.getWorldX()));
    }

    @Test
    public void aTappedZooVisitorIsNotBoosted() {
        openWorld(604);
        Zoo stage = GameHarness.call(() -> (Zoo) StageManager.getInstance().stages.get(0));
        // Waits until some visitor is in state 3; every customer in the list is cast to
        // ZooCustomer.
        GameHarness.waitFor(() -> {
            for (int i = 0; i < stage.activeCustomers.size(); i++) if (((ZooCustomer) stage.activeCustomers.get(i)).state == 3) return true;
            return false;
        }, 20_000);
        ZooCustomer visitor = GameHarness.call(() -> {
            for (int i = 0; i < stage.activeCustomers.size(); i++) if (((ZooCustomer) stage.activeCustomers.get(i)).state == 3) return (ZooCustomer) stage.activeCustomers.get(i);
            return null;
        });
        GameHarness.tapBox(() -> visitor.collision, null);
        assertFalse(GameHarness.call(() -> visitor.cooldownTimer.isActive()));
        // queued() is read directly here, not through GameHarness.call; after the tap it must be
        // empty.
        assertEquals(0, queued().size());
    }

    /**
     * Levels the world up with collected coins, taking each level-up's coins, until a level that
     * unlocks a new truck; its pop-up's claim (an ad) saves the variant under the world's prefix.
     */
    private static void truckSelectGrantsTheTruck(int viewId, String prefix) {
        openWorld(viewId);
        LevelUpManager levels = GameHarness.call(LevelUpManager::getInstance);
        // Searches the next levels up to 99 for the first one whose getTruckPrice is not -1 and
        // differs from the current truckVariant. It returns -1 if there is none, and the assertion
        // then fails with its message.
        int target = GameHarness.call(() -> {
            for (int k = levels.level + 1; k < 100; k++) {
                int variant = TruckSelectPopUp.getTruckPrice(k);
                if (variant != -1 && variant != GameStorageManager.truckVariant) return k;
            }
            return -1;
        });
        assertNotEquals("no truck level ahead", -1, target);
        int variant = GameHarness.call(() -> TruckSelectPopUp.getTruckPrice(target));
        while (GameHarness.call(() -> levels.level) < target) {
            // Collects next cost minus earned plus 1 coins, so earned goes one past the cost; for
            // example, cost 500 and earned 120 give 381. Each pass levels once and clears the
            // pop-up before the level is read again.
            GameHarness.run(() -> levels.collectWheelCoins(levels.getNextLevelCost().minus(levels.earnedCurrency).add(1)));
            GameHarness.waitFor(() -> queued().size() > 0 && queued().get(0) == PopUpManager.levelUpPopUp && PopUpManager.levelUpPopUp.state == 1, 10_000);
            GameHarness.tapBox(() -> PopUpManager.levelUpPopUp.collision, "coinBox");
            GameHarness.waitFor(() -> !queued().contains(PopUpManager.levelUpPopUp), 10_000);
        }
        // The truck pop-up must be at the head of the queue and idle before its claimBox is
        // tapped.
        GameHarness.waitFor(() -> queued().size() > 0 && queued().get(0) instanceof TruckSelectPopUp
                && ((TruckSelectPopUp) queued().get(0)).state == TruckSelectPopUp.STATE_IDLE, 10_000);
        TruckSelectPopUp popUp = GameHarness.call(() -> (TruckSelectPopUp) queued().get(0));
        assertEquals(variant, (int) GameHarness.call(() -> popUp.truckLevel));
        GameHarness.tapBox(() -> popUp.collision, "claimBox");
        GameHarness.waitFor(() -> !queued().contains(popUp), 10_000);
        // Storage saves the variant as its decimal string; the empty default makes a missing key
        // fail the comparison.
        assertEquals(String.valueOf(variant), GameHarness.call(() -> Storage.getString(prefix + "truckVariant", "")));
    }

    @Test
    public void restaurantTruckSelectGrantsTheTruckForAnAd() {
        truckSelectGrantsTheTruck(603, "restaurant_");
    }

    @Test
    public void zooTruckSelectGrantsTheTruckForAnAd() {
        truckSelectGrantsTheTruck(604, "zoo_");
    }

    /**
     * Watches ads until the world's "ads" achievement has a reward, opens the achievements screen
     * with the world's button, claims the panel and closes the screen; the claim is saved under the
     * world's prefix.
     */
    private static void achievementsClaimUnderThePrefix(int viewId, String prefix) {
        openWorld(viewId);
        Achievement ads = GameHarness.call(() -> (Achievement) AchievementTracker.getAchievements().get("ads"));
        // Each pass records currentValue, shows one rewarded ad and waits for the value to change
        // or the reward to appear. The loop therefore advances one ad at a time until a reward is
        // unclaimed.
        while (!GameHarness.call(() -> ads.hasUnclaimedReward)) {
            float watched = GameHarness.call(() -> ads.currentValue);
            GameHarness.run(() -> Game.showRewardedAd("test", null, "test"));
            GameHarness.waitFor(() -> ads.currentValue != watched || ads.hasUnclaimedReward, 5_000);
        }
        // The button is found by field name through part, since every world view exposes
        // achievementButton.
        GUIObjectAnimated button = (GUIObjectAnimated) GameHarness.call(() -> part("achievementButton"));
        GameHarness.tapBox(() -> button.collision, null);
        GameHarness.waitFor(() -> GameManager.currentView.getCurrentScreen() instanceof ScreenAchievements, 5_000);
        ScreenAchievements screen = (ScreenAchievements) GameHarness.call(() -> GameManager.currentView.getCurrentScreen());
        // The panel is matched by identity with the ads achievement; null if no panel holds it.
        AchievementPanel panel = GameHarness.call(() -> {
            for (int i = 0; i < screen.panels.size(); i++) if (((AchievementPanel) screen.panels.get(i)).achievement == ads) return (AchievementPanel) screen.panels.get(i);
            return null;
        });
        int level = GameHarness.call(() -> ads.level);
        // The expected reward, bonus amount times rewardMultiplier, is computed before the claim
        // changes any state.
        double reward = GameHarness.call(() -> LevelUpManager.getInstance().getBonusAmount().times(ads.rewardMultiplier).toDouble());
        // An absent "currency:achievement" record counts as 0, so the difference after the claim
        // equals the amount earned.
        double before = GameHarness.call(() -> ((BigDouble) PlayerWallet.earnedRecords.get("currency:achievement")) == null ? 0
                : ((BigDouble) PlayerWallet.earnedRecords.get("currency:achievement")).toDouble());
        // Scrolls the list with FarmRewardJobsTest's drag, then waits until the panel is visible
        // and the scroll position has settled at 0 before tapping.
        FarmRewardJobsTest.drag(640, 600, 150);
        GameHarness.waitFor(() -> screen.isPanelVisible(panel) && screen.scrollPoint.getPosition() == 0, 5_000);
        GameHarness.tapBox(() -> panel.collision, "claimBox");
        assertEquals(reward, GameHarness.call(() -> ((BigDouble) PlayerWallet.earnedRecords.get("currency:achievement")).toDouble()) - before, 1e-6);
        // The claim saves the next achievement level as a string and clears the unclaimed flag to
        // "false", both under the world's prefix.
        assertEquals(String.valueOf(level + 1), GameHarness.call(() -> Storage.getString(prefix + "currentLevel_ads", "")));
        assertEquals("false", GameHarness.call(() -> Storage.getString(prefix + "hasUnclaimedReward_ads", "")));
        // Closes the screen through closeBox and waits for the view to have no current screen.
        GameHarness.tapBox(() -> screen.collision, "closeBox");
        GameHarness.waitFor(() -> GameManager.currentView.getCurrentScreen() == null, 5_000);
    }

    @Test
    public void factoryAchievementsClaimUnderItsPrefix() {
        achievementsClaimUnderThePrefix(601, "factory_");
    }

    @Test
    public void restaurantAchievementsClaimUnderItsPrefix() {
        achievementsClaimUnderThePrefix(603, "restaurant_");
    }

    @Test
    public void zooAchievementsClaimUnderItsPrefix() {
        achievementsClaimUnderThePrefix(604, "zoo_");
    }
}
