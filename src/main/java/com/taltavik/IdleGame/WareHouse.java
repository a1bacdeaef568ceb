/*
 * Runs the warehouse stage of the idle game. Products that stage agents deliver pile up in
 * storedProducts, and pooled trucks carry them off one load (capped at truck capacity) at a time.
 * The warehouse also draws its world and building Spine skeletons, the upgrade and fever buttons,
 * the counters and a level-up bar. The constructor's order matters: the saved level must be loaded
 * before config derives capacity, and the world skeleton must exist before building bones and the
 * setting button are bound. Each update repositions UI from bones, drives the state-arrow
 * skeleton, spawns trucks and steps the conveyors toward a target item count. Two offline methods
 * replay the truck loop with pooled TruckMeta objects to total up missed earnings.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONObject;

/**
 * Listens to its own buttons, since it passes itself when creating them, and receives completion
 * callbacks from its skeletons through animationStateComplete.
 */
public class WareHouse extends GameObject implements GUIObjectEventListener {

    /**
     * Animation ids for the state-arrow skeleton: INTER and INTER2 are entries, IDLE repeats in
     * runs of 10, EXIT plays once and BLANK is the looped resting state.
     */
    public static final int INTER_ANIM = PlatformService.stringToId("inter");
    public static final int INTER2_ANIM = PlatformService.stringToId("inter2");
    public static final int IDLE_ANIM = PlatformService.stringToId("idle");
    public static final int EXIT_ANIM = PlatformService.stringToId("exit");
    public static final int BLANK_ANIM = PlatformService.stringToId("blank");

    /**
     * Shared with the bank, which gets a back reference in the constructor; deallocate drops this
     * reference.
     */
    public Bank bank;

    public SkeletonResources buildingResources;
    public SkeletonResources worldResources;
    public SpineSkeleton skeleton;

    public ArrayList items = new ArrayList();

    /**
     * Trucks start 50 units to the right of this world-skeleton bone.
     */
    public Bone truckBone;

    /**
     * The building skeleton loops idleBlankAnim until the tutorial has been shown; spawnTruck
     * switches it to idleAnim.
     */
    public int idleAnim = PlatformService.stringToId("idle");
    public int idleBlankAnim = PlatformService.stringToId("idleBlank");
    public int idleFastAnim = PlatformService.stringToId("idleFast");

    //state
    public BigDouble storedProducts = new BigDouble(0.0);

    /**
     * Used as an exponent through level - 1, so level 1 yields the base cost and base capacity; it
     * is persisted under "currentLevel".
     */
    public int level = 1;
    /**
     * Holds 9 until loadConfig replaces it, and update recomputes it every frame from getCapacity.
     */
    public BigDouble truckCapacity = new BigDouble(9.0);

    /**
     * Replaced in loadConfig by a timer of baseTruckSpawnTime; its duration also turns capacity
     * into a per-second rate for the target truck count and the arrow fill.
     */
    public Timer truckSpawnTimer = new Timer(4f);
    public float truckSpeed = 3;

    /**
     * Holds five pre-created Truck instances; acquireTruck draws from it and removeTruck returns
     * trucks to it.
     */
    public ObjectPool truckPool;

    /**
     * Trucks currently on the road, painted and updated every frame.
     */
    public ArrayList trucks;

    /**
     * State 0 means the upgrade is affordable and state 2 means it is not; paint and click
     * handling both set this from the bank income.
     */
    public GUIObjectAnimatedIdleGame upgradeButton;

    /**
     * Bounding box of the building skeleton; its left edge limits how far the horizontal conveyors
     * draw.
     */
    public Collision skeletonCollision;

    /**
     * coinBone, levelBone, productBone and levelUpIconBone come from the UI skeleton in
     * initUiElements, while earnedCoinBone comes from the world skeleton in bindAnimationBones;
     * paint anchors text to all of them.
     */
    public Bone coinBone;
    public Bone levelBone;
    public Bone productBone;
    public Bone earnedCoinBone;
    public Bone levelUpIconBone;

    public Bitmap beltBitmap;
    /**
     * Bone "A" of the building skeleton; the belt bitmap is centred on it and the horizontal
     * conveyors stack above it.
     */
    public Bone centerBone;

    //Configurations

    public int baseUpgradeCost = 0;
    /**
     * Upgrade cost is costUpgradeRate^(level - 1) * baseUpgradeCost; for example base 100, rate
     * 1.5 and level 3 give 100 * 2.25 = 225.
     */
    public BigDouble costUpgradeRate = new BigDouble(0.0);

    /**
     * Capacity is baseCapacity * capacityUpgradeRate^(level - 1), doubled while the double-truck
     * mode is active; base 10, rate 1.2 and level 2 give 12, or 24 when doubled.
     */
    public BigDouble baseCapacity = new BigDouble(0.0);
    public BigDouble capacityUpgradeRate = new BigDouble(0.0);

    public float baseTruckSpawnTime = 4f;
    public float baseTruckSpeed;
    /**
     * While speedUpTimer runs, the spawn timer ticks at this multiple and getEffectiveTruckSpeed
     * multiplies truck speed by it.
     */
    public float speedUpMultiplier;
    public float speedUpTime;

    public Timer speedUpTimer;
    /**
     * Three vertical and three horizontal conveyors, filled and drained round-robin through the
     * add and remove indices below.
     */
    public Conveyor[] conveyors;
    public ConveyorHorizontal[] horizontalConveyors;

    /**
     * Named-region hit test over the world skeleton; handleBoxClick looks for the "buyBox" region.
     */
    public CollisionSpine boxCollision;
    public SettingButton settingButton;
    /**
     * Caps the target truck count, and is the vertical item count at which items start moving to
     * the horizontal conveyors.
     */
    public final int maxTrucks = 18;
    public final Timer delayTimer = new Timer(0.4f);
    /**
     * Recomputed each update from stored products, capacity and spawn time.
     */
    public int targetTruckCount = 0;
    /**
     * Gates horizontal feeding or draining while the vertical conveyors are full.
     */
    public Timer conveyorDelayTimer = new Timer(0.5f);
    /**
     * World idle animation chosen by the coins-and-ads or gems mode in bindAnimationBones; the
     * coins id is the same id as IDLE_ANIM.
     */
    public static final int IDLE_COINS_ANIM = PlatformService.stringToId("idle");
    public static final int IDLE_GEMS_ANIM = PlatformService.stringToId("idle_gems");

    /**
     * Scale used for the restaurant and zoo building and world skeletons.
     */
    public float buildingScale = 0.67f;
    /**
     * Counts game-speed sub-steps and is reset whenever the spawn timer fires.
     */
    public int frameCounter = 0;
    public FeverTimeAnimatedButton feverButton;
    public Bone feverTimeBone;

    public IViewIdle view;
    public Bone worldBone;
    public Bone achievementBone;
    /**
     * State-arrow skeleton, moved to arrowBone each update and drawn last but one in paint.
     */
    public SpineSkeleton stateSkeleton;
    public Bone boxBone;
    public Bone warehouseBone;
    public Bone warehouseUpgradeBone;
    public Bone truckProductionBone;
    public Bone levelUpBone;
    public Bone warehouseProductionBone;
    public Bone removedAdBone;
    public RegionAttachment beltAttachment;
    public Bone luckyWheelBone;
    public Bone capacityBone;
    public Bone barBone;
    public Bone arrowBone;
    public Bone feverTimeButtonBone;
    public Bone settingBone;
    public Bone gemsBone;
    /**
     * Set by update when the upgrade is unaffordable or the fill is below 1; read when an IDLE run
     * completes to decide whether to play EXIT.
     */
    public boolean pendingExit;
    public GUIObject levelButton;

    public GUIObject frameBg;

    public GUIObject frame;

    public Bitmap fillBar;

    public GUIObject barBg;
    public GUIObject barFrame;

    public int conveyorAddIndex;
    public int conveyorRemoveIndex;
    public int horizontalAddIndex;
    public int horizontalRemoveIndex;
    /**
     * Current horizontal scale of the level-up fill bar, eased toward its target in paint.
     */
    public float barFill = 0f;

    /**
     * Read from the power-ups config; the current value is kept when the key is absent.
     */
    public int arrowCamShakeThreshold;
    /**
     * When true at level 1 or below, a truck spawns whenever none is on the road, regardless of
     * the spawn timer.
     */
    public boolean firstTruckPending;

    public LevelUpManager levelUpManager;

    /**
     * The steps run in a fixed order. The saved level must precede loadConfig, which derives
     * capacity from it. initWorldAnimation must precede createSkeleton, because bindSkeletonBones
     * reads the world skeleton. initConveyors must come after createSkeleton, since bindBones
     * reads the building skeleton.
     */
    public WareHouse(Bank bank, IViewIdle viewIdle) {
        super(1);
        view = viewIdle;
        // Loaded first so that level and storedProducts are in place before loadConfig computes
        // truck capacity.
        loadSavedProgress();
        this.bank = bank;
        // Gives the bank its back reference; this happens before any truck exists.
        this.bank.setWareHouse(this);
        createTruckPool();
        trucks = new ArrayList();

        initWorldAnimation(viewIdle, 0.68f);
        initUiElements();
        createSkeleton(viewIdle, 0.68f);

        JSONObject configData = GameConfigManager.getWarehouseConfig();

        initGuiObjects();
        // Must follow createSkeleton and initGuiObjects only for ordering; what it needs is the
        // level loaded above.
        loadConfig(viewIdle, configData);
        initStateSkeleton();
        initConveyors();

        // Read configuration
        try {
            JSONObject powerUpsConfig = GameConfigManager.getPowerUpsConfig();

            // getInt throws if the value is not numeric; the catch below only prints, so the field
            // keeps its default of 0.
            arrowCamShakeThreshold = powerUpsConfig.has("arrowCamShakeThreshold") ? powerUpsConfig.getInt("arrowCamShakeThreshold") : arrowCamShakeThreshold;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started here; none of the methods shown here updates it afterward.
        delayTimer.start();
        firstTruckPending = false;
        levelUpManager = LevelUpManager.getInstance();

    }

    public void initGuiObjects() {
        // Parts of the level-up bar: levelButton sits to its left, frameBg and frame enclose it,
        // and fillBar is a bare bitmap stretched by barFill.
        levelButton = GUIObject.fromBitmap(0, 0, 0, new Bitmap("Images/GUI/buttons/levelButton"));
        frameBg = GUIObject.fromBitmap(0, 0, 0, new Bitmap("Images/GUI/buttons/frameBg"));
        frame = GUIObject.fromBitmap(0, 0, 0, new Bitmap("Images/GUI/buttons/frame"));
        fillBar = new Bitmap("Images/GUI/buttons/fill");
        barBg = GUIObject.fromBitmap(0, 0, 0, new Bitmap("Images/GUI/buttons/warehouseBar/barBg"));
        barFrame = GUIObject.fromBitmap(0, 0, 0, new Bitmap("Images/GUI/buttons/warehouseBar/frame"));
    }

    @Override
    public boolean onGUIObjectExited(GUIObject b) {
        return false;
    }

    /**
     * Keys are read in order. If one is missing or invalid the getter throws, and it and every
     * later field keep their previous values; for example, a missing "baseCapacity" leaves
     * capacity 0 and so gives zero-load trucks. The derived fields after the catch are computed
     * either way.
     */
    public void loadConfig(IViewIdle viewIdle, JSONObject configData) {
        try {
            baseUpgradeCost = configData.getInt("baseUpgradeCost");
            costUpgradeRate = new BigDouble(configData.getDouble("costUpgradeRate"));

            baseCapacity = new BigDouble(configData.getInt("baseCapacity"));
            capacityUpgradeRate = new BigDouble(configData.getDouble("capacityUpgradeRate"));

            baseTruckSpawnTime = (float) configData.getDouble("baseTruckSpawnTime");
            speedUpMultiplier = (float) configData.getDouble("truckSpeedUpMultiplier");
            speedUpTime = (float) configData.getDouble("truckSpeedUpTime");
            baseTruckSpeed = (float) configData.getDouble("truckSpeed");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the passed view, which the constructor has also stored in the view field, so it
        // matches getCapacity.
        truckCapacity = new BigDouble(calculateCapacity(viewIdle));

        truckSpeed = getTruckSpeed();
        truckSpawnTimer = new Timer(baseTruckSpawnTime);
        // Speed-up length in the units Timer uses; startSpeedUp starts it.
        speedUpTimer = new Timer(speedUpTime);
    }

    /**
     * Picks the building skeleton by view type: the clicker view uses scale 1, restaurant and zoo
     * use buildingScale, and any other view uses the given scale (0.68 from the constructor).
     */
    public void createSkeleton(IViewIdle viewIdle, float scale) {
        if (viewIdle instanceof ViewIdleClickerGamePlay) {
            buildingResources = new SkeletonResources("Images/GameObjects/buildings/warehouse", 1);
        } else if (viewIdle instanceof ViewIdleRestaurantGamePlay) {
            buildingResources = new SkeletonResources("Images/GameObjects/buildings/restaurantWarehouse", buildingScale);
        } else if (viewIdle instanceof ViewIdleZooGamePlay) {
            buildingResources = new SkeletonResources("Images/GameObjects/buildings/zooWarehouse", buildingScale);
        } else {
            buildingResources = new SkeletonResources("Images/GameObjects/buildings/factoryWarehouse", scale);
        }

        skeleton = new SpineSkeleton(this, buildingResources);
        // Must run after initWorldAnimation, because it reads the feverTime bone from the world
        // skeleton.
        bindSkeletonBones();

        if (!GameStorageManager.tutorialShown)
            skeleton.setAnimation(idleBlankAnim, -1);
        else
            skeleton.setAnimation(idleAnim, -1);
    }

    /**
     * The money is always added to storedProducts; the floating text appears only when the agent's
     * y lies strictly between viewTop and viewBottom.
     */
    public void collectFromAgent(BigDouble money, StageAgent agent) {
        storedProducts = storedProducts.add(money);

        float y = agent.position.y;
        if (y <= StageManager.viewTop || y >= StageManager.viewBottom) {
            return;
        }

        // An unassigned stage shows its default stage name after the amount; otherwise the stage's
        // own name is shown. Both cases jitter the position randomly.
        if (agent.stage.stageName.equals("notAssigned"))
            agent.stage.addFloatingText("+" + NumberUtils.formatDefault(money) + agent.stage.getDefaultStageName(), agent.position.x - (PlatformService.randomInt(-25, 50)), agent.position.y - (PlatformService.randomInt(-50, 50)), 255, 255, 255, 1, agent.stage, agent.stage.productFont);
        else
            agent.stage.addFloatingText("+" + NumberUtils.formatDefault(money) + agent.stage.stageName, agent.position.x - (PlatformService.randomInt(-25, 50)), agent.position.y - (PlatformService.randomInt(-50, 50)), 255, 255, 255, 1, agent.stage, agent.stage.productFont);
    }

    /**
     * Returns the truck to the pool and drops it from the active list, so it is no longer painted
     * or updated.
     */
    public void removeTruck(Truck truck) {
        truckPool.returnObject(truck);
        trucks.remove(truck);
    }

    /**
     * Only refreshes the button's enabled or disabled look and returns false; the upgrade itself
     * is done in pointerPressed.
     */
    @Override
    public boolean onGUIObjectClicked(GUIObject button) {
        if (bank.getIncome().greaterOrEqual(getUpgradeCost()))
            upgradeButton.setState(0);
        else
            upgradeButton.setState(2);
        return false;
    }

    /**
     * Adds to the bank income with no second argument and saves the income at once.
     */
    public void depositMoney(BigDouble money) {
        bank.addIncome(money, null);
        bank.saveIncome();
    }

    /**
     * While the timer is active, isSpeedUpRunning is true; spawnAndUpdateTrucks stops it when it
     * fires.
     */
    public void startSpeedUp() {
        speedUpTimer.start();
    }

    public void onIdleHook() {

    }

    /**
     * Vertical conveyors sit side by side from the box bone, each half a conveyor sprite width to
     * the right of the one before; with a 40-wide sprite the offsets are 0, 20 and 40.
     */
    public void paintConveyors(PolygonSpriteBatch view) {

        for (int i = 0; i < conveyors.length; i++) {
            Conveyor conveyor = conveyors[i];
            float x = boxBone.getWorldX() - beltAttachment.getWidth() * 0.35f + (conveyors[i].sprite.getWidth() * 0.5f * i);
            float y = boxBone.getWorldY() - beltAttachment.getHeight() * 0.2f;
            conveyor.draw(view, x, y);
        }

        // The belt is drawn between the two groups so the horizontal conveyors appear on top of
        // it.
        Bitmap.drawBitmap(view, beltBitmap, centerBone.getWorldX() - beltBitmap.getWidth() / 2f, centerBone.getWorldY() - beltBitmap.getHeight() / 2f);

        for (int i = 0; i < horizontalConveyors.length; i++) {
            ConveyorHorizontal conveyor = horizontalConveyors[i];
            float x = centerBone.getWorldX() - beltBitmap.getWidth() / 2f;
            // The stacking step uses the vertical conveyor's sprite height at the same index, so
            // the two arrays must be the same length; row i sits (i + 1) half-heights above the
            // belt's bottom edge.
            float y = centerBone.getWorldY() - beltBitmap.getHeight() / 2f + (conveyors[i].sprite.getHeight() * 0.5f * (i + 1));
            // The last argument limits the conveyor's drawing at the building's left edge, less
            // half the horizontal sprite width.
            conveyor.draw(view, x, y, skeletonCollision.getLeft() - horizontalConveyors[i].sprite.getWidth() / 2);
        }

    }

    /**
     * Any exception ends painting for the rest of the trucks in this frame and is otherwise
     * ignored.
     */
    public void paintTrucks(PolygonSpriteBatch view, Point cameraOffset) {
        try {
            for (int i = 0; i < trucks.size(); i++) {
                Truck truck = (Truck) trucks.get(i);
                truck.paint(view, cameraOffset);
            }
        } catch (Exception ignored) {
        }
    }

    public void showLevelUpEffect() {
        VFX.createVFX(PlatformService.stringToId("levelUp"), levelButton.getCenterX(), levelButton.getCenterY(), 1, this);
    }

    /**
     * A touch on the "buyBox" region plays the click sound and opens the not-enough-gems flow with
     * this source tag; the setting button gets the release in every case.
     */
    public void handleBoxClick(int windowX, int windowY) {

        float x = windowX;
        float y = windowY;

        String mysterBoxBoneName = boxCollision.getCollisionName((int) x, (int) y);

        if (mysterBoxBoneName.equalsIgnoreCase("buyBox")) {
            Game.playClickSound();
            GameManager.currentView.onNotEnoughGems("WareHouseWorldPlusButton");
        }

        settingButton.onTouchReleased(x, y);

    }

    /**
     * Missing keys default to 0 products and level 1; a stored level that is not an integer makes
     * parseInt throw out of the constructor.
     */
    public void loadSavedProgress() {
        storedProducts = BigDouble.parse(GameStorageManager.getWarehouseValue("products", "0"));
        level = Integer.parseInt(GameStorageManager.getWarehouseValue("currentLevel", "1"));
    }

    /**
     * The remove index moves before the pop, so the first call from 0 pops conveyor 1, and the
     * index wraps after 2. When the pop yields an item, it moves onto the next horizontal
     * conveyor.
     */
    public final void advanceConveyor() {
        conveyorRemoveIndex++;

        if (conveyorRemoveIndex >= conveyors.length) {
            conveyorRemoveIndex = 0;
        }

        if (conveyors[conveyorRemoveIndex].popReady()) {
            feedHorizontal();
        }
    }

    /**
     * Same round-robin as advanceConveyor, but the popped item simply leaves the system.
     */
    public final void advanceHorizontal() {
        horizontalRemoveIndex++;

        if (horizontalRemoveIndex >= horizontalConveyors.length) {
            horizontalRemoveIndex = 0;
        }

        horizontalConveyors[horizontalRemoveIndex].popReady();
    }

    public void saveProgress() {

        // Written as the BigDouble's string form, which loadSavedProgress reads back with
        // BigDouble.parse, so the two must round-trip.
        GameStorageManager.setWarehouse("products", storedProducts + "");
        GameStorageManager.setWarehouse("currentLevel", level + "");

        bank.saveIncome();

    }

    /**
     * Drives the arrow's state machine. INTER or INTER2 leads to a 10-run IDLE, and finishing
     * INTER records the cam shake so later entries use INTER2. At the end of an IDLE run, a
     * pending exit plays EXIT once and clears the flag; otherwise IDLE repeats. EXIT falls back to
     * a looped BLANK.
     */
    @Override
    public void animationStateComplete(int skeletonId) {

        if (skeletonId == INTER_ANIM || skeletonId == INTER2_ANIM) {
            if (skeletonId == INTER_ANIM)
                GameStorageManager.setCamShakeDone();
            stateSkeleton.setAnimation(IDLE_ANIM, 10);
        }

        if (skeletonId == IDLE_ANIM) {
            if (pendingExit) {
                pendingExit = false;
                stateSkeleton.setAnimation(EXIT_ANIM, 1);
            } else
                stateSkeleton.setAnimation(IDLE_ANIM, 10);
        }

        if (skeletonId == EXIT_ANIM)
            stateSkeleton.setAnimationLooped(BLANK_ANIM, true);
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Builds a new pool of five TruckMeta objects on each offline calculation; failures propagate
     * to the caller, which then sets its error flag.
     */
    public final void createMetaPool() throws IllegalAccessException, InstantiationException {
        metaPool = new ObjectPool();
        metaPool.addType(TruckMeta.class, 5);
    }

    /**
     * truckPool is assigned before addType, so if creation fails the pool exists but may hold no
     * trucks.
     */
    public void createTruckPool() {
        try {
            truckPool = new ObjectPool();
            truckPool.addType(Truck.class, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the building out of its blank tutorial idle and saves view progress before taking a
     * truck. If the pool has no truck, it returns without taking any products. The load is the
     * smaller of stock and capacity, so 25 stored with capacity 9 sends 9 and leaves 16.
     */
    public void spawnTruck() {
        if (skeleton.animationId != idleAnim)
            skeleton.setAnimation(idleAnim, -1);
        view.saveProgress();
        Truck truck = acquireTruck();
        if (truck == null)
            return;
        trucks.add(truck);
        BigDouble load = storedProducts.greaterThan(truckCapacity) ? truckCapacity : storedProducts;
        truck.setStartingPosition(truckBone.getWorldX() + 50, truckBone.getWorldY());
        truck.setWarehouseAndLoad(this, load);

        storedProducts = storedProducts.subtract(load);

        // Clamp keeps the stock at zero or above after the subtraction.
        if (storedProducts.lessThan(0))
            storedProducts = new BigDouble(0.0);
    }

    /**
     * Each resource is disposed only if present and then nulled. The active trucks are deallocated
     * one by one before the truck pool is disposed.
     */
    @Override
    public void deallocate() {
        if (buildingResources != null)
            buildingResources.dispose();
        buildingResources = null;

        if (worldResources != null)
            worldResources.dispose();
        worldResources = null;

        if (upgradeButton != null)
            upgradeButton.deallocate();
        upgradeButton = null;

        if (feverButton != null)
            feverButton.deallocate();
        feverButton = null;

        bank = null;
        for (int i = 0; i < trucks.size(); i++) {
            Truck truck = (Truck) trucks.get(i);
            truck.deallocate();
        }

        if (truckPool != null)
            truckPool.dispose();
        truckPool = null;

        if (metaPool != null)
            metaPool.dispose();
        metaPool = null;

    }

    public BigDouble getBalance() {
        return bank.getIncome();
    }

    /**
     * Exists only for the offline calculations; createMetaPool sets it.
     */
    public ObjectPool metaPool;

    /**
     * Resets a reused meta with init before returning it; returns null when the pool hands back
     * nothing.
     */
    public final TruckMeta acquireTruckMeta() {
        TruckMeta meta = (TruckMeta) metaPool.getObject(TruckMeta.class);
        if (meta != null) {
            meta.init();
            return meta;
        }
        return null;
    }

    /**
     * Can return null; spawnTruck checks for this.
     */
    public final Truck acquireTruck() {

        return (Truck) truckPool.getObject(Truck.class);
    }

    /**
     * Reads the live view's double-truck flag on every call, so toggling it changes capacity on
     * the next update.
     */
    public BigDouble getCapacity() {
        int tutorialMultiplier = view.isDoubleTruckActive() ? 2 : 1;
        return baseCapacity.times(capacityUpgradeRate.pow(level - 1)).times(tutorialMultiplier);
    }

    /**
     * Same formula as getCapacity, but with an explicit view so loadConfig can use it during
     * construction.
     */
    public BigDouble calculateCapacity(IViewIdle viewIdle) {

        int tutorialMultiplier = viewIdle.isDoubleTruckActive() ? 2 : 1;
        return baseCapacity.times(capacityUpgradeRate.pow(level - 1)).times(tutorialMultiplier);
    }

    public long getLevel() {
        return level;
    }

    public BigDouble getStoredProducts() {
        return storedProducts;
    }

    /**
     * For example, speed 3 with a multiplier of 2 gives 6 while the speed-up timer is active, and
     * 3 otherwise.
     */
    public float getEffectiveTruckSpeed() {
        return truckSpeed * (speedUpTimer.isActive() ? speedUpMultiplier : 1);
    }

    public float getEarnedCoinX() {
        return earnedCoinBone.getWorldX();
    }

    public float getEarnedCoinY() {
        return earnedCoinBone.getWorldY();
    }

    /**
     * Replays the live truck loop for times iterations, each counted as one second, and returns
     * the sum of all loads sent. It changes storedProducts and truckCapacity along the way. If the
     * meta pool fails, it skips truck tracking and dispatches on the timer alone.
     */
    public BigDouble calculateOfflineEarnings(long times, IViewIdle viewIdle) {
        boolean error = false;

        try {
            createMetaPool();
        } catch (Exception exception) {
            error = true;
        }

        ArrayList tempTrucks = new ArrayList();

        BigDouble rate = getIdleViewBalance(viewIdle);

        BigDouble earnings = new BigDouble(0.0);

        // Track elapsed time
        float startTime = System.currentTimeMillis();

        Timer timer = new Timer(5);

        // Capacity is refreshed from the current level and view before the simulation starts.
        truckCapacity = getCapacity();

        if (storedProducts.lessThan(0)) {
            storedProducts = new BigDouble(0.0);
        }

        // For example, with stock 0, rate 1 and capacity 9, iteration 9 raises the stock to 10.
        // The no-truck rule then sends 9 (if the timer is inactive), leaving 1 and starting the
        // timer.
        for (int i = 0; i < times; i++) {

            // Increase stored products at the beginning of every 10th second using rate * 10
            if ((i + 1) % 10f == 0) {
                storedProducts = storedProducts.add(rate.times(10f)); // Add the rate for the past 10 seconds
            }

            // Handle trucks and earnings
            if (timer.update(60)) {
                if (storedProducts.lessOrEqual(0f)) {
                    timer.stop();
                } else {
                    BigDouble load = storedProducts.greaterThan(truckCapacity) ? truckCapacity : storedProducts;
                    storedProducts = storedProducts.subtract(load);
                    if (storedProducts.lessThan(0)) {
                        storedProducts = new BigDouble(0.0);
                    }

                    earnings = earnings.add(load);

                    // Track truck metadata only while no error has occurred
                    if (!error) {
                        try {
                            TruckMeta meta1 = acquireTruckMeta();
                            if (meta1 != null)
                                tempTrucks.add(meta1); // Add to the list of trucks
                        } catch (Exception exception) {
                            error = true;
                        }
                    }
                }
            }

            // Handle truck timer
            if (((storedProducts.greaterThan(0) && error))
                    || (!error && storedProducts.greaterThan(0) && tempTrucks.size() == 0)) {
                if (!timer.isActive()) {
                    BigDouble load = storedProducts.greaterThan(truckCapacity) ? truckCapacity : storedProducts;

                    storedProducts = storedProducts.minus(load);
                    if (storedProducts.lessThan(0)) {
                        storedProducts = new BigDouble(0.0);
                    }

                    earnings = earnings.add(load);

                    timer.start();

                    try {
                        TruckMeta meta1 = acquireTruckMeta();
                        if (meta1 != null)
                            tempTrucks.add(meta1); // Add to the list of trucks
                    } catch (Exception exception) {
                        error = true;
                    }
                }
            }

            // Update trucks only while no error has occurred
            if (!error) {
                try {
                    // Each simulated truck advances; finished ones go back to the pool, and j
                    // steps back so the element that shifts into slot j is not skipped.
                    for (int j = 0; j < tempTrucks.size(); j++) {
                        TruckMeta meta = (TruckMeta) tempTrucks.get(j);
                        if (meta != null) {
                            meta.update(60); // Update the truck
                            if (meta.shouldRemove) {
                                metaPool.returnObject(meta);
                                tempTrucks.removeAt(j);
                                j--; // Since we removed an item, decrement the loop index
                            }
                        }
                    }
                } catch (Exception e) {
                    error = true;
                }
            }
        }

        // Track elapsed time at the end
        float endTime = System.currentTimeMillis();

        // Logs the wall-clock duration of the simulation in milliseconds.
        System.out.println("Elapsed Time For offline calculation = " + (endTime - startTime));


        if (storedProducts.lessThan(0)) {
            storedProducts = new BigDouble(0.0);
        }

        return earnings;
    }

    /**
     * Same simulation as calculateOfflineEarnings, but it uses the current view's production rate
     * and accumulates into the local products. That local is never assigned back to
     * storedProducts; truckCapacity is still refreshed.
     */
    public BigDouble calculateOfflineEarningsFromView(long times) {

        boolean error = false;

        try {
            createMetaPool();
        } catch (Exception exception) {
            error = true;
        }

        ArrayList tempTrucks = new ArrayList();

        BigDouble rate = getCurrentViewBalance();

        BigDouble earnings = new BigDouble(0.0);

        // Track elapsed time
        float startTime = System.currentTimeMillis();

        Timer timer = new Timer(5);

        truckCapacity = getCapacity();

        BigDouble products = getStoredProducts();

        if (products.lessThan(0)) {
            products = new BigDouble(0.0);
        }

        for (int i = 0; i < times; i++) {

            // Increase stored products at the beginning of every 10th second using rate * 10
            if ((i + 1) % 10f == 0) {
                products = products.add(rate.times(10f)); // Add the rate for the past 10 seconds
            }

            // Handle trucks and earnings
            if (timer.update(60)) {
                if (products.lessOrEqual(0f)) {
                    timer.stop();
                } else {
                    BigDouble load = products.greaterThan(truckCapacity) ? truckCapacity : products;

                    products = products.minus(load);
                    if (products.lessThan(0)) {
                        products = new BigDouble(0.0);
                    }

                    earnings = earnings.add(load);

                    // Track truck metadata only while no error has occurred
                    if (!error) {
                        try {
                            TruckMeta meta1 = acquireTruckMeta();
                            if (meta1 != null)
                                tempTrucks.add(meta1); // Add to the list of trucks
                        } catch (Exception exception) {
                            error = true;
                        }
                    }
                }
            }

            // Handle truck timer
            if (((products.greaterThan(0) && error))
                    || (!error && products.greaterThan(0) && tempTrucks.size() == 0)) {
                if (!timer.isActive()) {
                    BigDouble load = products.greaterThan(truckCapacity) ? truckCapacity : products;

                    products = products.minus(load);
                    if (products.lessThan(0)) {
                        products = new BigDouble(0.0);
                    }

                    earnings = earnings.add(load);

                    timer.start();

                    try {
                        TruckMeta meta1 = acquireTruckMeta();
                        if (meta1 != null)
                            tempTrucks.add(meta1); // Add to the list of trucks
                    } catch (Exception exception) {
                        error = true;
                    }
                }
            }

            // Update trucks only while no error has occurred
            if (!error) {
                try {
                    for (int j = 0; j < tempTrucks.size(); j++) {
                        TruckMeta meta = (TruckMeta) tempTrucks.get(j);
                        if (meta != null) {
                            meta.update(60); // Update the truck
                            if (meta.shouldRemove) {
                                metaPool.returnObject(meta);
                                tempTrucks.removeAt(j);
                                j--; // Since we removed an item, decrement the loop index
                            }
                        }
                    }
                } catch (Exception e) {
                    error = true;
                }
            }
        }

        // Track elapsed time at the end
        float endTime = System.currentTimeMillis();

        System.out.println("Elapsed Time For offline calculation = " + (endTime - startTime));


        if (products.lessThan(0)) {
            products = new BigDouble(0.0);
        }

        return earnings;
    }

    /**
     * Draw order is world skeleton, bank, trucks, conveyors, then building skeleton, so the
     * building covers the trucks and belts. The UI, the level-up bar, the arrow and the setting
     * button follow on top.
     */
    @Override
    public void paint(PolygonSpriteBatch view, Point offset) {
        BigDouble upgradeCost = getUpgradeCost();
        SpineSkeleton.renderAtPoint(view, animation.spineSkeleton.skeleton, offset);
        bank.paint(view, offset);
        paintTrucks(view, offset);
        paintConveyors(view);
        SpineSkeleton.renderAtPoint(view, skeleton.skeleton, offset);
        GameFont font = Game.menuFont;
        // View id 601 uses the highlight font; an unaffordable upgrade then overrides the cost
        // font with statusFont.
        if (GameManager.currentView.id == 601)
            font = Game.highlightFont;
        else
            font = Game.menuFont;
        // The button state is refreshed every frame, so it follows income changes without a click.
        if (bank.getIncome().greaterOrEqual(upgradeCost)) {
            upgradeButton.setState(0);
        } else {
            font = Game.statusFont;
            upgradeButton.setState(2);
        }
        upgradeButton.draw(view);
        feverButton.draw(view);

        GUIObjectAnimatedIdleGame.drawBoneText(view, Game.yellowFont, earnedCoinBone, NumberUtils.formatWith(bank.getIncome(), NumberUtils.oneToTwoDecimalFormat));

        int tempLevel = (int) level;

        if (GameManager.currentView.id == 601)
            GUIObjectAnimatedIdleGame.drawBoneText(view, Game.highlightFont, levelBone, "LEVEL " + tempLevel);
        else
            GUIObjectAnimatedIdleGame.drawBoneText(view, Game.menuFont, levelBone, "LEVEL " + tempLevel);
        GUIObjectAnimatedIdleGame.drawBoneText(view, font, coinBone, "~" + NumberUtils.formatDefault(upgradeCost));

        GameFont gemFont = Game.yellowFont;
        // Shows the wallet's currency 0 as the gem count.
        GUIObjectAnimatedIdleGame.drawBoneText(view, gemFont, gemsBone, "" + NumberUtils.formatDefault(PlayerWallet.getCurrency(0)));

        GUIObjectAnimatedIdleGame.drawBoneText(view, Game.dialogFont, productBone, "~ " + NumberUtils.formatWith(storedProducts, NumberUtils.oneToTwoDecimalFormat));

        // The badge appears only when at least one further level is affordable.
        int affordableLevels = countAffordableLevels();

        if (affordableLevels > 0) {

            GUIObjectAnimatedIdleGame.drawBoneText(view, Game.buttonFont, levelUpIconBone, "" + affordableLevels);
        }

        int redColor;
        int greenColor;
        int blueColor;

        redColor = 255;
        greenColor = 255;
        blueColor = 255;

        GUIObjectAnimatedIdleGame.drawText(view, "*CAPACITY", capacityBone.getWorldX(), capacityBone.getWorldY(), Game.dialogFont, capacityBone.getScaleX(), redColor, greenColor, blueColor);
        GUIObjectAnimatedIdleGame.drawText(view, NumberUtils.formatWith(getCapacity(), NumberUtils.oneDecimalFormat), barBone.getWorldX(), barBone.getWorldY(), Game.dialogFont, barBone.getScaleX(), redColor, greenColor, blueColor);

        // Fraction of the next level-up earned, capped at 1; a negative result is clamped to 0
        // just below.
        float percentage = (float) Math.min(1.0, (levelUpManager.getEarnedCurrency().divide(levelUpManager.getNextLevelCost())).toDouble());

        float barSpeed = 0.06f;
        float targetWidth = percentage < 0 ? 0 : percentage;

        // Converts the fraction into a horizontal scale for fillBar. With frameBg width 200, fill
        // width 10, fraction 0.5 and bone scale 1, the target is 10.
        targetWidth = frameBg.width * targetWidth / fillBar.getWidth() * levelUpBone.getScaleX();

        // Eases barFill toward the target with factor 0.06 on each paint, so the bar slides
        // instead of jumping.
        barFill = Utility.lerp(barFill, targetWidth, barSpeed);

        frameBg.setHighlightScale(levelUpBone.getScaleX());
        frame.setHighlightScale(levelUpBone.getScaleX());

        frameBg.draw(view);
        // The fill's left edge is the bone x minus half the scaled frame width, so it starts at
        // the frame's left edge; y is nudged down by 0.3.
        Bitmap.drawBitmapTransformed(view, fillBar, levelUpBone.getWorldX() - (frameBg.width * levelUpBone.getScaleX()) / 2f, 0.3f + (levelUpBone.getWorldY() - fillBar.getHeight() / 2f), 0, fillBar.getHeight() / 2f, 0, barFill, (float) (levelUpBone.getScaleX() * 1.12f));
        frame.draw(view);

        levelButton.setHighlightScale(1.2f);
        levelButton.draw(view);

        String s = "COLLECT ";
        s += levelUpManager.getCostString().toUpperCase();

        GUIObjectAnimatedIdleGame.drawText(view, s, levelUpBone.getWorldX(), levelUpBone.getWorldY() - 2, Game.statusFont, levelUpBone.getScaleX(), 190, 249, 88);
        // The " ~" suffix is placed half the label's width plus its own width to the right of the
        // bone, in white.
        GUIObjectAnimatedIdleGame.drawText(view, " ~", levelUpBone.getWorldX() + Game.statusFont.getStringWidth(s) / 2f + Game.statusFont.getStringWidth(" ~"), levelUpBone.getWorldY() - 2, Game.statusFont, levelUpBone.getScaleX(), 255, 255, 255);

        Game.statusFont.drawString(view, levelUpManager.getLevel() + "", levelButton.getCenterX(), levelButton.getCenterY(), 1.5f);

        // The cast binds before the multiplication, so fractional seconds are dropped: 12.7
        // remaining seconds display as 12000 ms.
        GUIObjectAnimatedIdleGame.drawBoneText(view, Game.statusFont, feverTimeButtonBone, Time.formatTime((long) levelUpManager.getSpeedUpRemaining() * 1000L));

        // Drawn at the origin because update already moved the skeleton to arrowBone.
        SpineSkeleton.renderAtOrigin(view, stateSkeleton.skeleton);

        settingButton.draw(view);
    }

    /**
     * A touch on the upgrade button is consumed even when the upgrade is unaffordable; other
     * touches go to every truck and then to the setting button.
     */
    public void pointerPressed(int x, int y) {
        if (upgradeButton.containsPoint(x, y)) {
            BigDouble cost = getUpgradeCost();
            if (bank.getIncome().greaterOrEqual(cost)) {
                Game.playClickSound();
                VFX.createVFX(PlatformService.stringToId("levelUpText"), upgradeButton.getCenterX(), upgradeButton.getCenterY(), 1, 5f, this);
                // Capacity before the level change, used for the floating "+" amount.
                BigDouble lastCapacity = getCapacity();

                // While freeUpgrades is set, the upgrade is charged as zero.
                if (Game.freeUpgrades) {
                    bank.spendIncome(new BigDouble(0.0), "wareHouseUpgrade");
                } else
                    bank.spendIncome(cost, "wareHouseUpgrade");
                // Capacity and speed are refreshed at once so spawns in the same frame use the new
                // level.
                level++;
                truckCapacity = getCapacity();
                truckSpeed = getTruckSpeed();

                // Reaching level 2 starts the tutorial's hint timer.
                if (level == 2)
                    TutorialManager.getInstance().startHintTimer();

                BigDouble newCapacity = getCapacity();
                BigDouble incrementCapacity = newCapacity.minus(lastCapacity);
                // For example, base 10 and rate 1.2 going from level 1 to 2 raise capacity from 10
                // to 12 and show "+2".
                view.addFloatingText("+" + NumberUtils.formatDefault(incrementCapacity), capacityBone.getWorldX(), capacityBone.getWorldY(), 255, 255, 0, 1.25f);

                AchievementTracker.unlock("warehouseLevel");

            }
            return;
        }

        for (int i = 0; i < trucks.size(); i++) {
            Truck truck = (Truck) trucks.get(i);
            truck.pointerPressed(x, y);
        }

        settingButton.onTouch(x, y);
    }

    public BigDouble getCurrentViewBalance() {
        return getIdleViewBalance(view);
    }

    public BigDouble getIdleViewBalance(IViewIdle viewIdle) {
        return viewIdle.getProductionRate();
    }

    /**
     * Returns the configured speed regardless of level, so upgrades change only capacity and cost.
     */
    public float getTruckSpeed() {
        return baseTruckSpeed;
    }

    /**
     * Greedily pays successive level costs out of a copy of the income, stopping at 99 levels.
     * With income 500, base 100, rate 2 and level 1, the costs are 100 and 200, leaving 200, which
     * is short of 400, so it returns 2.
     */
    public final int countAffordableLevels() {
        int affordable = 0;
        int currentLevel = level;
        BigDouble remainingIncome = bank.getIncome(); // Get the available income

        // Calculate how many levels can be afforded
        while (remainingIncome.greaterOrEqual(getUpgradeCostAt(currentLevel)) && currentLevel < level + 99) {
            affordable++;
            remainingIncome = remainingIncome.minus(getUpgradeCostAt(currentLevel));
            currentLevel++;
        }

        return affordable;
    }

    public BigDouble getUpgradeCost() {

        return costUpgradeRate.pow(level - 1).times(baseUpgradeCost);

    }

    public BigDouble getUpgradeCostAt(int level) {
        return costUpgradeRate.pow(level - 1).times(baseUpgradeCost);
    }

    /**
     * Runs once per frame. It refreshes capacity, advances the skeletons and collisions, moves the
     * UI to its bones, updates the arrow state, then spawns and updates trucks and steps the
     * conveyors.
     */
    @Override
    public void update() {
        truckCapacity = getCapacity();
        position.y = GameGDX.offsetX + 269;
        animation.update();
        collision.update();
        boxCollision.update();
        skeletonCollision.update();

        skeleton.update();
        skeleton.skeleton.setPosition(warehouseBone.getWorldX(), warehouseBone.getWorldY());
        upgradeButton.setPosition(warehouseUpgradeBone.getWorldX(), warehouseUpgradeBone.getWorldY());
        upgradeButton.update();

        feverButton.setPosition(feverTimeBone.getWorldX(), feverTimeBone.getWorldY());
        feverButton.update();

        barBg.setPosition(barBone.getWorldX(), barBone.getWorldY());
        barFrame.setPosition(barBone.getWorldX(), barBone.getWorldY());

        frame.setPosition(levelUpBone.getWorldX(), levelUpBone.getWorldY());
        // The level button sits left of the frame: the frame centre minus half the scaled frame
        // width, minus 10, and 5 above the centre.
        levelButton.setPosition(frame.getCenterX() - (frame.width * levelUpBone.getScaleX()) / 2f - 10, frame.getCenterY() - 5);
        frameBg.setPosition(levelUpBone.getWorldX(), levelUpBone.getWorldY());

        stateSkeleton.skeleton.setPosition(arrowBone.getWorldX(), arrowBone.getWorldY());
        stateSkeleton.update();

        // Fill is stock / (capacity / spawn duration) / 100, capped at 1. With capacity 8 and
        // duration 4 the rate is 2, so a stock of 150 gives 0.75 and 200 reaches 1.
        float fill = Math.min(1f, (float) storedProducts.divideBy(truckCapacity.divide(truckSpawnTimer.getDuration())).divide(100.0).toDouble());

        // Despite its name, this is true whenever the upgrade is affordable.
        boolean partiallyFilled = bank.getIncome().greaterOrEqual(getUpgradeCost());

        if (partiallyFilled) {

            // With the upgrade affordable and fill at 1, a resting arrow enters (INTER the first
            // time, INTER2 afterward), and an idling arrow has its pending exit cancelled.
            if (fill >= 1f) {
                if (stateSkeleton.animationId == BLANK_ANIM) {
                    if (!GameStorageManager.camShakeDone) {
                        stateSkeleton.setAnimation(INTER_ANIM, 1);
                    } else {
                        stateSkeleton.setAnimation(INTER2_ANIM, 1);
                    }


                } else if (stateSkeleton.animationId == IDLE_ANIM) {
                    pendingExit = false;
                }
            } else {
                pendingExit = true;
            }
        } else {
            // When the upgrade is unaffordable, an idling arrow jumps straight to BLANK without
            // playing EXIT.
            pendingExit = true;
            if (stateSkeleton.animationId == IDLE_ANIM)
                stateSkeleton.setAnimation(BLANK_ANIM, 1);
        }

        spawnAndUpdateTrucks();
        updateConveyors();

        settingButton.updateLayout();
    }

    /**
     * Picks the world skeleton by view type with the same scale rules as createSkeleton. The
     * setting button is created only after bindAnimationBones has found settingBone.
     */
    public void initWorldAnimation(IViewIdle viewIdle, float scale) {
        if (viewIdle instanceof ViewIdleClickerGamePlay) {
            worldResources = new SkeletonResources("Images/GameObjects/buildings/warehouseWorld", 1);
        } else if (viewIdle instanceof ViewIdleRestaurantGamePlay) {
            worldResources = new SkeletonResources("Images/GameObjects/buildings/restaurantWarehouseWorld", buildingScale);
        } else if (viewIdle instanceof ViewIdleZooGamePlay) {
            worldResources = new SkeletonResources("Images/GameObjects/buildings/zooWarehouseWorld", buildingScale);
        } else {
            worldResources = new SkeletonResources("Images/GameObjects/buildings/factoryWarehouseWorld", scale);
        }
        animation = new SkeletonAnimation(this, worldResources);
        bindAnimationBones();

        settingButton = new SettingButton(settingBone);
    }

    /**
     * Uses shared arrow resources loaded through BitmapCacher and starts on the looped blank
     * animation.
     */
    public void initStateSkeleton() {
        BitmapCacher.loadStateArrow();
        stateSkeleton = new SpineSkeleton(this, BitmapCacher.stateArrowResources);
        stateSkeleton.setAnimationLooped(BLANK_ANIM, true);
    }

    /**
     * The clicker view loads the farm UI. Otherwise the choice follows GameManager.currentView
     * rather than the stored view: restaurant and zoo load farm, anything else loads factory.
     */
    public void initUiElements() {
        SpineSkeleton uiSkeleton;
        if (view instanceof ViewIdleClickerGamePlay) {
            BitmapCacher.loadBuildingUI("farm");
        } else {
            GameView currentView = GameManager.currentView;
            if (!(currentView instanceof ViewIdleRestaurantGamePlay) && !(currentView instanceof ViewIdleZooGamePlay)) {
                BitmapCacher.loadBuildingUI("factory");
            } else {
                BitmapCacher.loadBuildingUI("farm");
            }
        }
        SkeletonResources uiResources = BitmapCacher.buildingUIResources;
        uiSkeleton = new SpineSkeleton(this, uiResources);
        // A second skeleton over the same resources, so the fever button animates independently of
        // the upgrade button and bones.
        SpineSkeleton uiSkeleton2 = new SpineSkeleton(this, uiResources);
        coinBone = uiSkeleton.skeleton.findBone("coin");
        levelBone = uiSkeleton.skeleton.findBone("level");
        productBone = uiSkeleton.skeleton.findBone("product");
        levelUpIconBone = uiSkeleton.skeleton.findBone("levelUpIcon");
        capacityBone = uiSkeleton.skeleton.findBone("capacity");
        barBone = uiSkeleton.skeleton.findBone("bar");
        arrowBone = uiSkeleton.skeleton.findBone("arrow");

        // Both buttons start at the warehouse position; update moves them to their bones each
        // frame.
        upgradeButton = GUIObjectAnimatedIdleGame.create(0, uiSkeleton, (int) position.x, (int) position.y, new String[]{"wareHouseEnable", "wareHousePressed", "wareHouseDisable", "levelUpUnlocked"}, this);
        feverButton = FeverTimeAnimatedButton.create2(0, uiSkeleton2, (int) position.x, (int) position.y, new String[]{"feverTimeBlank", "feverTimeEntry", "feverTimeIdle", "feverTimeExit"}, this);

        feverTimeButtonBone = uiSkeleton2.skeleton.findBone("feverTime");

    }

    /**
     * Builds three conveyors of each kind, using the flagged variants for the restaurant view. It
     * then binds the box and belt, which needs the building skeleton, loads the belt bitmap and
     * starts the conveyor delay timer.
     */
    public void initConveyors() {
        this.conveyors = new Conveyor[3];
        this.horizontalConveyors = new ConveyorHorizontal[3];


        for (int i = 0; i < conveyors.length; i++) {
            if (view instanceof ViewIdleRestaurantGamePlay)
                conveyors[i] = new Conveyor(6, 10, -1, true);
            else
                conveyors[i] = new Conveyor(6, 10, -1);
        }

        // Bounded by the vertical array's length, which equals the horizontal array's length of 3.
        for (int i = 0; i < this.conveyors.length; i++) {
            if (view instanceof ViewIdleRestaurantGamePlay)
                horizontalConveyors[i] = new ConveyorHorizontal(6, 10, 2, true);
            else
                horizontalConveyors[i] = new ConveyorHorizontal(6, 10, 2);
        }
        bindBones();
        beltBitmap = new Bitmap("Images/belt2.png");
        conveyorDelayTimer.start();
    }

    /**
     * Reads from the building skeleton, so it is called again whenever changeResources replaces
     * that skeleton.
     */
    public void bindBones() {
        boxBone = skeleton.skeleton.findBone("box");
        beltAttachment = (RegionAttachment) skeleton.skeleton.getAttachment("belt", "belt");
    }

    /**
     * The upgrade button's offset of 50 above holds only until the next update moves it to its
     * bone.
     */
    public void moveTo(float x, float y) {
        position.x = x;
        position.y = y;
        animation.update();
        collision.update();
        boxCollision.update();
        upgradeButton.setPosition(position.x, position.y - 50);

        truckSpeed = getTruckSpeed();
    }

    /**
     * feverTimeBone comes from the world skeleton, so animation must already exist when this runs.
     */
    public void bindSkeletonBones() {
        skeletonCollision = new CollisionSpineAABB(skeleton.skeleton, this);

        feverTimeBone = animation.spineSkeleton.skeleton.findBone("feverTime");

        centerBone = skeleton.skeleton.findBone("A");
    }

    /**
     * Rebuilds both world collisions and picks the coins or gems idle animation. It advances the
     * animation and collisions once before looking up bones, and is called again after each
     * world-resource swap.
     */
    public void bindAnimationBones() {
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

        boxCollision = new CollisionSpine(animation.spineSkeleton.skeleton);
        if (Game.sourceAndSkinMode == Game.sourceAndSkinModes.coinsAndAds)
            animation.setAnimation(IDLE_COINS_ANIM, false, -1);
        else
            animation.setAnimation(IDLE_GEMS_ANIM, false, -1);

        animation.update();
        collision.update();
        boxCollision.update();
        truckBone = animation.spineSkeleton.skeleton.findBone("truck");

        warehouseBone = animation.spineSkeleton.skeleton.findBone("warehouse");
        warehouseUpgradeBone = animation.spineSkeleton.skeleton.findBone("warehouseUpgrade");
        earnedCoinBone = animation.spineSkeleton.skeleton.findBone("earnedCoin");
        removedAdBone = animation.spineSkeleton.skeleton.findBone("removedAd");
        luckyWheelBone = animation.spineSkeleton.skeleton.findBone("luckyWheel");
        warehouseProductionBone = animation.spineSkeleton.skeleton.findBone("warehouseOverallProduction");
        truckProductionBone = animation.spineSkeleton.skeleton.findBone("TruckOverallProduction");
        levelUpBone = animation.spineSkeleton.skeleton.findBone("levelUp");
        worldBone = animation.spineSkeleton.skeleton.findBone("world");
        achievementBone = animation.spineSkeleton.skeleton.findBone("achievement");
        settingBone = animation.spineSkeleton.skeleton.findBone("setting");
        gemsBone = animation.spineSkeleton.skeleton.findBone("gems");
        // Null on the first call from initWorldAnimation, which creates the button just afterward
        // with this bone.
        if (settingButton != null) {
            settingButton.setBone(settingBone);
        }
    }

    public int countConveyorItems() {
        int count = 0;
        for (int i = 0; i < conveyors.length; i++) {
            count += conveyors[i].queue.size();
        }
        return count;
    }

    public final int countHorizontalItems() {
        int count = 0;
        for (int i = 0; i < horizontalConveyors.length; i++) {
            count += horizontalConveyors[i].queue.size();
        }
        return count;
    }

    /**
     * fillQueue reports how many items it added; 0 means the chosen conveyor is full, so one
     * horizontal conveyor is drained instead. The add index advances either way.
     */
    public final void feedConveyor() {
        int filled = conveyors[conveyorAddIndex].fillQueue(1);
        conveyorAddIndex++;
        if (conveyorAddIndex >= conveyors.length)
            conveyorAddIndex = 0;
        if (filled == 0) {
            advanceHorizontal();
        }
    }

    /**
     * Target items = ceil(stock / (capacity / spawn duration)), capped at 18. For example, stock
     * 10, capacity 8 and duration 4 give ceil(10 / 2) = 5, and an empty stock gives 0.
     */
    public void updateConveyors() {
        this.targetTruckCount = (int) Math.ceil(storedProducts.divideBy(truckCapacity.divide(truckSpawnTimer.getDuration())).toDouble()); // Calculate required truck count
        this.targetTruckCount = Math.min(targetTruckCount, maxTrucks); // Cap at max trucks

        balanceConveyors();

        for (int i = 0; i < conveyors.length; i++) {
            conveyors[i].advance();
        }

        for (int i = 0; i < horizontalConveyors.length; i++) {
            horizontalConveyors[i].advance();
        }

    }

    /**
     * Moves the vertical item count one step per frame toward the target and drains horizontals
     * while the target is 0. On each delay-timer tick with exactly 18 vertical items, it adds one
     * horizontal item until there are 18, then removes one.
     */
    public final void balanceConveyors() {
        // Adjust filling based on truck count
        if (targetTruckCount > countConveyorItems()) {
            feedConveyor();
        } else if (countConveyorItems() > targetTruckCount) {
            advanceConveyor();
        }

        // Handle no trucks case
        if (targetTruckCount == 0) {
            advanceHorizontal();
        }


        if (conveyorDelayTimer.update()) {
            if (countConveyorItems() == maxTrucks) {
                if (countHorizontalItems() < maxTrucks) {
                    feedHorizontal();
                } else {
                    advanceHorizontal();
                }
            }
        }
    }


    /**
     * Runs the whole step getGameSpeed times per frame, so a game speed of 2 doubles timer ticks
     * and truck updates. A spawn timer that fires with no stock stops itself.
     */
    public void spawnAndUpdateTrucks() {
        for (int i = 0; i < view.getGameSpeed(); i++) {
            frameCounter++;  // Increment frame counter

            if (truckSpawnTimer.update(isSpeedUpRunning() ? speedUpMultiplier : 1)) {
                frameCounter = 0;

                if (storedProducts.lessOrEqual(0f)) {
                    truckSpawnTimer.stop();
                } else {
                    spawnTruck();
                }
            }


            // Handle truck spawning logic
            if (storedProducts.greaterThan(0) && trucks.size() == 0) {

                if (getLevel() <= 1 && firstTruckPending) {
                    spawnTruck();
                } else {
                    if (!truckSpawnTimer.isActive()) {
                        spawnTruck();
                        truckSpawnTimer.start();
                    }
                }
            }

            // Stopping the timer when it fires ends the speed-up, so isSpeedUpRunning turns false.
            if (speedUpTimer.update()) {
                speedUpTimer.stop();
            }

            // Update all active trucks
            try {
                // Any exception ends truck updates for this sub-step and is otherwise ignored.
                for (int j = 0; j < trucks.size(); j++) {
                    Truck truck = (Truck) trucks.get(j);
                    truck.update();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Like feedConveyor but ignores whether an item was added; the index still wraps after the
     * last conveyor.
     */
    public final void feedHorizontal() {
        horizontalConveyors[horizontalAddIndex].fillQueue(1);  // Fill the conveyor queue
        horizontalAddIndex++;  // Move to the next index

        // Reset index if it exceeds the number of conveyors
        if (horizontalAddIndex >= horizontalConveyors.length) {
            horizontalAddIndex = 0;
        }
    }

    public boolean isSpeedUpRunning() {
        return speedUpTimer.isActive();
    }

    /**
     * Applies the animation both to the Truck list inside the pool and to every active truck.
     */
    public void initTruckAnimations(int animationName) {
        ArrayList array = (ArrayList) truckPool.pooledObjects.get(Truck.class);

        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                Truck truck = (Truck) array.get(i);
                truck.initAnimation(animationName);
            }
        }

        for (int i = 0; i < trucks.size(); i++) {
            Truck truck = (Truck) trucks.get(i);
            truck.initAnimation(animationName);
        }
    }

    /**
     * Old bone references belong to a replaced skeleton, so each swap rebinds the bones taken from
     * it.
     */
    public void changeResources(SkeletonResources buildingRes, SkeletonResources worldRes) {

        if (buildingRes == null) {
            buildingRes = buildingResources;
        }

        if (worldRes == null) {
            worldRes = worldResources;
        }

        // An argument passed as null means the warehouse's own resources. The running animation is
        // carried over at the same fraction of its length: 0.5 s into a 2 s animation becomes 0.75
        // s into a 3 s one.
        if (worldRes != null && worldRes != animation.spineSkeleton.resources) {
            int animIndex = animation.currentAnimation;
            float currentTime = animation.spineSkeleton.getTrackTime();
            float trackTime = animation.spineSkeleton.getTrackEndTime();
            float nearestTimePercentage = currentTime / trackTime;
            animation = new SkeletonAnimation(this, worldRes);
            animation.setAnimation(animIndex, false, -1);
            trackTime = animation.spineSkeleton.getTrackEndTime();
            animation.spineSkeleton.setTrackTime(trackTime * nearestTimePercentage);
            bindAnimationBones();
        }

        // The new building skeleton is placed at warehouseBone at once, and that bone has already
        // been rebound if the world was swapped above. Its box and belt references are then
        // rebound.
        if (buildingRes != null && buildingRes != skeleton.resources) {
            int animIndex = skeleton.animationId;
            float currentTime = skeleton.getTrackTime();
            float trackTime = skeleton.getTrackEndTime();
            float nearestTimePercentage = currentTime / trackTime;

            skeleton = new SpineSkeleton(this, buildingRes);
            skeleton.setAnimation(animIndex, -1);
            trackTime = skeleton.getTrackEndTime();
            skeleton.setTrackTime(trackTime * nearestTimePercentage);

            skeleton.skeleton.setPosition(warehouseBone.getWorldX(), warehouseBone.getWorldY());
            bindSkeletonBones();

            bindBones();
        }
    }


}
