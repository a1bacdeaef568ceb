/*
 * Models one stage of an idle game: its bank and warehouse, an optional generator (null while the
 * stage is locked), the agents and products on it, and a set of Spine skeletons for the stage
 * body, the hut above it, the pipe below it, the gift coin, the status arrow, the tutorial hand
 * and the level-up button. The constructor runs a fixed init chain, and later calls rely on the
 * fields each step fills. Each frame, update() poses skeletons only while onScreen, steps agents,
 * recomputes production, offers a gift coin on a random agent, drives the status arrow and resets
 * the generator multiplier. handleTouch checks taps in order: gift coin, then level-up or unlock
 * button, then agents. Progress is stored as currentLevel and prestigeLevel strings, and
 * loadProgress replays them through applyPrestige and performUpgrade.
 */
package com.taltavik.IdleGame.stage;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GUIObjectAnimatedIdleGame;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.IdleGame.ViewIdleRestaurantGamePlay;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.GeneratorAbstract;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StageAbstract extends GameObject implements GUIObjectEventListener {


    /**
     * Status-arrow animation ids. animationStateComplete chains them: inter or inter2 leads to
     * idle, idle repeats or leads to exit, and exit leads to a looping blank.
     */
    public static final int interAnimId = PlatformService.stringToId("inter");
    public static final int inter2AnimId = PlatformService.stringToId("inter2");
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int exitAnimId = PlatformService.stringToId("exit");
    public static final int blankAnimId = PlatformService.stringToId("blank");

    /**
     * Defaults of 3000 that stay in use only until the first initStage overwrites both from the
     * generator config key stageUnlockBaseCost.
     */
    public static float stageUnlockBaseCost = 3000.0F;
    public static BigDouble stageUnlockCost = new BigDouble(3000.0);

    /**
     * Pipe (bottomSkeleton) animation ids: locked is set when the pipe is created, and action
     * plays once on every product spawn.
     */
    public static final int pipeActionId = PlatformService.stringToId("pipeAction");
    public static final int pipeIdleId = PlatformService.stringToId("pipeIdle");
    public static final int pipeLockedId = PlatformService.stringToId("pipeLocked");
    /**
     * Static guard shared by all stages, so only the first stage constructed reads the generator
     * config. Later stages reuse the static tuning values it filled.
     */
    public static boolean configLoaded = false;

    /**
     * The init order matters. Timers come first because initStage calls updateGiftChance, which
     * checks giftDoubleTimer. initSkeletons must run before initLevelUpButton and initStage, since
     * bones and collision boxes are read from the stage animation. initStage loads stageMultiplier
     * before computeStageCost uses it. loadStageFont must run before the name check below, which
     * compares productFont.
     */
    public StageAbstract(Bank bank, WareHouse warehouse, int stageIndex, String stageKey) {
        super(1);
        this.warehouse = warehouse;
        this.bank = bank;
        this.stageKey = stageKey;
        this.stageIndex = stageIndex;
        this.messageQueue = new MessageQueue();

        initTimers();
        initPool();
        // Both hooks run back to back after the timers and product pool exist but before any
        // skeleton, bone or static config is loaded. Overrides cannot touch animation, collision
        // or the generator tuning values.
        onPreInit();
        onPostInit();
        initSkeletons();
        initProductSkeleton();
        initBottomSkeleton();
        initLevelUpButton();
        initStage(stageIndex);

        upgradeCost = computeStageCost(stageIndex);
        loadStageFont();

        // The title is replaced only when StageManager has a non-empty name and a symbol font was
        // found for it. The number is the second piece of the configured name split on non-digit
        // runs: "stage12" splits into "" and "12", giving 12. A name that starts with a digit or
        // has no digits yields fewer than two pieces, and index 1 throws.
        if (!StageManager.instance.getStageNameOf(this).isEmpty() &&
                productFont != Game.headerFont) {
            stageName = Constants.getStageTitle(Integer.parseInt(GameConfigManager.getStageName(stageIndex).split("\\D+")[1]));
        }
    }

    public void onPreInit() {

    }

    public void onPostInit() {

    }

    /**
     * Tuning values shared by every stage, filled from the generator config by the first
     * initStage. Until then they hold Java defaults (null or zero).
     */
    public static BigDouble baseUpgradeCost;
    public static float baseProductionRate;
    public static float productionGainPerLevel;
    public static int maxUpgradeLevel;
    public static float starMultiplier;
    public static float stageMultiplier;

    // The unlock cost grows exponentially with the stage index.
    public static BigDouble computeStageCost(int stage) {
        // Stage 1 returns the shared static stageUnlockCost object rather than using the formula.
        // The formula would give 4 × base there: 12000 instead of 3000 with the default base.
        if (stage == 1)
            return stageUnlockCost;
        // Cost is stageMultiplier^(stage-1) × (stage+1) × 2 × base. With multiplier 2 and base
        // 3000, stage 3 gives 4 × 24000 = 96000. Stage 0 gives 6000 divided by the multiplier.
        BigDouble wht = new BigDouble(stageMultiplier);
        return wht.pow(stage - 1).multiply((stage + 1) * 2 * stageUnlockBaseCost);
    }

    public GUIObjectAnimatedIdleGame levelUpButton;

    /**
     * Product type used by default; subclasses may return another.
     */
    public Product.productType getProductType() {
        return Product.productType.egg_hen;
    }

    private void initLevelUpButton() {
        // Button resources are chosen by the current view and must be loaded before the spine
        // below is built from BitmapCacher.levelUpButtonResources.
        loadViewBitmaps();
        SpineSkeleton spine = new SpineSkeleton(this, BitmapCacher.levelUpButtonResources);
        // coinBone, levelBone and levelUpIconBone anchor the cost, level and count texts drawn in
        // paintStageInfo. arrowBone anchors statusSkeleton in update.
        coinBone = spine.skeleton.findBone("coin");
        levelBone = spine.skeleton.findBone("level");
        levelUpIconBone = spine.skeleton.findBone("levelUpIcon");
        // Created at the stage's current position; update moves it to stageUpgradeBone every frame
        // while on screen. Elsewhere the code passes state indices 0, 2 and 3, which are read
        // against the order of this name list.
        levelUpButton = GUIObjectAnimatedIdleGame.create(stageIndex, spine, (int) position.x, (int) position.y,
                new String[]{"levelUpEnable", "levelUpPressed", "levelUpDisable", "levelUpUnlocked"}, this);
        arrowBone = spine.skeleton.findBone("arrow");
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject g) {
        // Only refreshes the button state and returns false, so the click is not consumed. The
        // purchase itself happens in handleTouch. The state is 0 when a level is affordable or a
        // prestige is available; every other case, including a missing generator, gives 2.
        if (generator != null) {
            if (generator.canAfford(bank.getIncome())) {
                levelUpButton.setState(0);
            } else if (generator.canPrestige()) {
                levelUpButton.setState(0);
            } else if(generator.getCount()<=generator.getMaxCount()){
                levelUpButton.setState(2);
            }else{
                levelUpButton.setState(2);

            }
        } else {
                levelUpButton.setState(2);

        }
        return false;
    }

    /**
     * Called with true for each replayed level in loadProgress, and with false right after
     * generator.buy in handleTouch.
     */
    public abstract void performUpgrade(boolean isLoading);

    @Override
    public boolean onGUIObjectExited(GUIObject g) {
        return false;
    }

    public int getStageIndex() {
        return stageIndex;
    }

    public float getStageIndexAsFloat() {
        return stageIndex;
    }

    public final void initTimers() {
        // Created here but not started. giftDoubleTimer is replaced by applyGiftBoost.
        // cooldownTimer is only stopped in update when it fires. tutorialTimer delays enabling the
        // first agent's tap tutorial.
        giftDoubleTimer = new Timer(5.0F);
        cooldownTimer = new Timer(10.0F);
        tutorialTimer = new Timer(3.2f);
    }

    public WareHouse warehouse;
    public Bank bank;
    public GeneratorAbstract generator;
    public Bitmap customBitmap = null;
    public BigDouble upgradeCost;
    public MessageQueue messageQueue;
    public String stageKey;
    public String stageName = "notAssigned";
    /**
     * Index of the next agent that assignNextAgent boosts; it wraps to 0 at maxAgents.
     */
    public int agentIndex;

    public float collisionDepth = -1f;
    public float lastTopEdge = -1f;
    public float lastBottomEdge = -1f;

    /**
     * Caps the product offset pools, the agentIndex wrap, the forced level in debug loads and the
     * "count/15" text.
     */
    public int maxAgents = 15;
    public int agentCount = 0;

    public int stageLockedAnimId = PlatformService.stringToId("stageLocked");
    public int stageUnlockedAnimId = PlatformService.stringToId("stageUnlocked");
    public int hutLockedAnimId = PlatformService.stringToId("hutLocked");
    public int hutUnlockedAnimId = PlatformService.stringToId("hutUnlocked");

    public int stageIndex = 0;

    public Bone coinBone;
    public Bone levelBone;
    public Bone levelUpIconBone;
    public Bone hutBone;
    public Bone foodBone;
    public Bone farmCenterBone;
    public Point cachedPoint;

    public boolean hasGrid = false;
    public Bone gridLeftBone, gridRightBone, gridTopBone, gridBottomBone;
    public Bone secondaryBone;

    /**
     * Per-second production shown in the info text; recomputed in update only while on screen with
     * at least one agent.
     */
    public BigDouble production;

    /**
     * Set to StageManager's scroll offset in placeAtPosition.
     */
    public float productionSpeed;

    public abstract String getDefaultStageName();

    public boolean hasAgents() {
        // Throws once deallocate has set stageAgents to null.
        return this.stageAgents.size() != 0;
    }

    public abstract void onLevelLoaded();

    public final void updateGiftChance() {
        JSONObject config = GameConfigManager.getPowerUpsConfig();
        // Fallback chance used when the config lacks the key. If that read throws, the threshold
        // read after it is skipped too, so arrowCamShakeThreshold keeps its previous value.
        int giftOverHeadChance = 35;

        try {
            giftOverHeadChance = config.getInt("giftOverHeadChance");


            if(config.has("arrowCamShakeThreshold"))
                arrowCamShakeThreshold = config.getInt("arrowCamShakeThreshold");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The double-production gift is picked only when the roll is under the chance and no gift
        // boost is running. Otherwise the plain coin gift is used. The choice is stored as the
        // coin skeleton's animation, and handleTouch reads it back.
        if (PlatformService.randomInt(101) < giftOverHeadChance && !giftDoubleTimer.isActive()) {

          coinSkeleton.setAnimationLooped(doubleProductionGiftId, true);
        } else {
            coinSkeleton.setAnimationLooped(coin2Id, true);
        }
    }

    public Attachment blankStarAttachment;
    public Attachment star1Attachment;
    public Attachment star2Attachment;
    public Attachment star3Attachment;

    public Slot star1Slot;
    public Slot star2Slot;
    public Slot star3Slot;

    /**
     * Optional panel. paintIdlePanel and updatePanelFromBone do nothing while it is null.
     */
    public void initIdlePanel(SkeletonResources spineResource) {
        idlePanelSkeleton = new SpineSkeleton(this, spineResource);
        idlePanelSkeleton.setAnimationLooped(PlatformService.stringToId("idlePanel"), true);
    }

    public void initSkeletons() {
        initAnimation();
        // The locked pose is applied and updated once so bones have world positions before the
        // collision boxes and bone lookups below read them.
        animation.setAnimation(stageLockedAnimId, true, -1);
        animation.update();

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.update();


        hutBone = animation.spineSkeleton.skeleton.findBone("hut");
        foodBone = animation.spineSkeleton.skeleton.findBone("food");
        farmCenterBone = animation.spineSkeleton.skeleton.findBone("farmCenter");
        cachedPoint = new Point();

        beltTopSlot = animation.spineSkeleton.skeleton.findSlot("beltTop");
        beltTopAttachment = animation.spineSkeleton.skeleton.getAttachment("beltTop", "beltTop");
        // The grid and product offsets come last because getGridWidth and getGridHeight read
        // either the grid bones or collision box 1.
        initBones();
        initSpawnOffsets();
        initGridBones();
        initProductOffsets();

    }

    public final void loadViewBitmaps() {
        // Picks the button skin from the current view: the clicker view uses "farm", the
        // restaurant view "restaurant", and any other view "factory".
        if (GameManager.currentView instanceof ViewIdleClickerGamePlay) {
            BitmapCacher.loadUpgradeButtonSkeleton("farm");
        } else if (GameManager.currentView instanceof ViewIdleRestaurantGamePlay) {
            BitmapCacher.loadUpgradeButtonSkeleton("restaurant");
        } else {
            BitmapCacher.loadUpgradeButtonSkeleton("factory");
        }
    }


    public final void loadStageFont() {
        Texture bgTexture = StageManager.backgroundTexture;
        // The font is looked up by the stage's name. Game.headerFont is the fallback, and the
        // constructor treats that fallback as "no custom title".
        productFont = BitmapCacher.getSymbolFont(StageManager.getStageName(getStageIndex()));
        if (productFont == null) {
            productFont = Game.headerFont;
        }
    }

    public void initBones() {
        stageNumberBone = animation.spineSkeleton.skeleton.findBone("stageNumber");
        generatorBone = animation.spineSkeleton.skeleton.findBone("generator");
        stageUpgradeBone = animation.spineSkeleton.skeleton.findBone("stageUpgrade");
        productionBone = animation.spineSkeleton.skeleton.findBone("production");
        starBone = animation.spineSkeleton.skeleton.findBone("star");
        hutIconBone = animation.spineSkeleton.skeleton.findBone("hut");

        // The star slots and attachments are swapped in updateStarAttachments according to the
        // generator tier.
        star1Slot = animation.spineSkeleton.skeleton.findSlot("star1");
        star2Slot = animation.spineSkeleton.skeleton.findSlot("star2");
        star3Slot = animation.spineSkeleton.skeleton.findSlot("star3");

        blankStarAttachment = animation.spineSkeleton.skeleton.getAttachment("blankStar", "blankStar");
        star1Attachment = animation.spineSkeleton.skeleton.getAttachment("star1", "star");
        star2Attachment = animation.spineSkeleton.skeleton.getAttachment("star2", "star");
        star3Attachment = animation.spineSkeleton.skeleton.getAttachment("star3", "star");
    }

    public SpineSkeleton topSkeleton;
    public Bone productBone;

    public void initProductSkeleton() {
        // Hut skeleton drawn above the stage. update places it at hutBone each frame. Its "bone2"
        // becomes secondaryBone, which anchors the pipe skeleton, so the pipe follows the hut
        // rather than the stage.
        BitmapCacher.loadHutSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.hutResources);
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    public Bone productSlotBone;

    public void initBottomSkeleton() {
        // Pipe skeleton below the stage. Its "product" bone is the anchor from which spawnProduct
        // offsets new products.
        BitmapCacher.loadPipeSkeleton();

        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.pipeResources);
        bottomSkeleton.setAnimation(pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");

    }


    public void initAnimation() {
        BitmapCacher.loadStageSkeleton();

        animation = new SkeletonAnimation(this, BitmapCacher.stageResources);
    }

    public void initGridBones() {
        // Grid bones are looked up only when Game.isFirstRun is true. Otherwise hasGrid stays
        // false, and the grid size falls back to collision box 1 and the center to farmCenterBone.
        if (Game.isFirstRun != true) {
            return;
        }

        gridLeftBone = animation.spineSkeleton.skeleton.findBone("gridLeft");
        gridRightBone = animation.spineSkeleton.skeleton.findBone("gridRight");
        gridTopBone = animation.spineSkeleton.skeleton.findBone("gridTop");
        gridBottomBone = animation.spineSkeleton.skeleton.findBone("gridBottom");

        // All four bones must exist; a partial set counts as no grid.
        if (!(gridLeftBone != null && gridRightBone != null && gridTopBone != null && gridBottomBone != null)) {
            hasGrid = false;
            return;
        }

        hasGrid = true;
    }

    public void initProductOffsets() {
        // Builds offsets in equal steps of one fifteenth of the grid along both axes. With a grid
        // width of 300, X offsets run 0, 20, 40 … 280. The divisor is fixed at 15, matching the
        // default maxAgents.
        int count = this.maxAgents;
        Float[] offsetsX = new Float[count];
        Float[] offsetsY = new Float[count];
        for (int i = 0; i < this.maxAgents; i++) {
            float stepX = getGridWidth() / 15.0F;
            float index = i;
            offsetsX[i] = stepX * index;
            offsetsY[i] = getGridHeight() / 15.0F * index;
        }
        xPositions = new NumberPool<>(offsetsX);
        yPositions = new NumberPool<>(offsetsY);
    }

    public void checkSingleAgentSave() {
        // Saves only when exactly one agent exists; any other count skips the save.
        if (stageAgents.size() == 1) {
            saveProgress();
        }
    }

    public void showPopUp() {
        PopUpManager.getInstance().showReset(this);
    }

    public boolean isTouchingStage(float x, float y) {
        // The base stage reports no hit; subclasses may override.
        return false;
    }

    public void addFloatingText(String text, float x, float y, int r, int g, int b, float speed, StageAbstract stageAbstract, GameFont gameFont) {
        // Each text gets a duration argument of 1000 and drifts with velocity (0, -1.5), toward
        // smaller y, drawn by paintFloatingTexts.
        messageQueue.addWithFont(text, 1000, new Point(x, y), new Point(0.0F, -1.5f), r, g, b, speed, stageAbstract, gameFont);
    }

    public void onLevelUp() {
        // The VFX appears at the button center, and progress is saved right away. The achievement
        // unlocks only at the max tier with the count exactly equal to the max.
        VFX.createVFX(PlatformService.stringToId("levelUpText"), levelUpButton.getCenterX(), levelUpButton.getCenterY(), 1, 5.0F, this);
        saveProgress();
        if(generator!=null &&  generator.isMaxTier() && generator.getCount()==generator.getMaxCount()) {
            AchievementTracker.unlock("maxoutStages");
        }
    }

    public NumberPool<Float> spawnOffsetsX;
    public NumberPool<Float> spawnOffsetsY;

    public void initSpawnOffsets() {
        // X offsets are 30 divided by 1 through 6, and each Y entry is twice the matching X entry.
        // spawnProduct takes one value from each pool per product.
        spawnOffsetsX = new NumberPool<>(new Float[]{30.0f, 15.0f, 10.0f, 7.5f, 6.0f, 5.0f});
        spawnOffsetsY = new NumberPool<>(new Float[]{60.0f, 30.0f, 20.0f, 15.0f, 12.0f, 10.0f});
    }

    public ArrayList<StageAgent> stageAgents = new ArrayList<StageAgent>();

    public abstract void onAgentSpawned(StageAgent stageAgent) ;

    public void spawnProduct(float xx, float yy, Product.productType type) {
        // The product position is taken from productSlotBone: the X offset is subtracted and the Y
        // offset added. The xx and yy arguments do not affect it.
        Product product = acquireProduct((productSlotBone.getWorldX() - spawnOffsetsX.acquire()), (productSlotBone.getWorldY() + spawnOffsetsY.acquire()), type);
        // A null result means the pool was empty; nothing is added and the pipe does not animate.
        if (product != null) {
            products.add(product);

            if (bottomSkeleton != null) {
                bottomSkeleton.setAnimation(pipeActionId, 1);
            }


        }
    }

    public ArrayList<Product> products;


    public void paintCoinSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The gift coin is drawn only while an agent holds a pending gift.
        if (pendingAgent != null) {
            SpineSkeleton.renderAtOrigin(polygonSpriteBatch, coinSkeleton.skeleton);
        }
    }

    public Timer agentSpawnTimer;


    public void onActivationChanged(boolean isActive) {
        // Acts only when the stage becomes inactive.
        if (!isActive) {
            // The stage just below the next world threshold stores the world-select unlock.
            if (stageIndex == GameConfigManager.getNextWorldUnlockThreshold()-1) {
                ViewWorldSelect.saveSelectedWorldUnlock();
            }

            // Stage 0 gets no popup or tutorial completion. onStageOpened is posted to the main
            // thread, so it runs after this call returns rather than inside it.
            if (stageIndex != 0) {
                TutorialManager.getInstance().complete();
                PopUpManager.getInstance().showUnlock(this);
                GameGDX.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        StageAbstract.this.onStageOpened();
                    }
                });
            }

            // Runs for every stage, stage 0 included.
            sendUnlockAnalytics();
        }
    }

    public void onStageOpened() {

    }

    public void paintIdlePanel(PolygonSpriteBatch polygonSpriteBatch) {
        if (idlePanelSkeleton != null) {
            SpineSkeleton.renderAtOrigin(polygonSpriteBatch, idlePanelSkeleton.skeleton);
        }
    }

    public void paintTopSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (topSkeleton != null) {
            SpineSkeleton.renderAtPoint(polygonSpriteBatch, topSkeleton.skeleton, point);
        }
    }

    public void paintBottomSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (bottomSkeleton != null) {
            SpineSkeleton.renderAtPoint(polygonSpriteBatch, bottomSkeleton.skeleton, point);
        }
    }

    @Override
    public void animationStateComplete(int id) {

        // Only the first variant records the camera shake as done. update checks that flag to
        // choose inter the first time and inter2 afterward.
        if (id == interAnimId || id == inter2AnimId) {
            if (id == interAnimId)
                GameStorageManager.setCamShakeDone();
            statusSkeleton.setAnimation(idleAnimId, 10);
        }

        // When idle finishes, needsReset (set by update once an upgrade is no longer possible)
        // decides between exit and another idle.
        if (id == idleAnimId) {
            if (needsReset) {
                needsReset = false;
                statusSkeleton.setAnimation(exitAnimId, 1);
            } else {
                statusSkeleton.setAnimation(idleAnimId, 10);
            }
        }

        // exit ends in a looping blank, which update treats as the state from which a new arrow
        // may start.
        if (id == exitAnimId) {
            statusSkeleton.setAnimationLooped(blankAnimId, true);
        }
    }

    public SpineSkeleton coinSkeleton;
    public CollisionSpine coinCollision;
    public Bone generatorBone;
    public Bone stageNumberBone;
    public Bone stageUpgradeBone;
    public Bone productionBone;
    public Bone starBone;
    public Bone hutIconBone;

    /**
     * Agent currently carrying the gift coin. It is null when no gift is offered; update sets it
     * when the spawn timer fires, and handleTouch clears it when the coin is tapped.
     */
    public StageAgent pendingAgent;

    public ObjectPool productPool;

    public final void initStage(int stage) {
        production = new BigDouble(0.0);
        stageIndex = stage;
        // Statics are read once. If a key is missing, the keys after it are skipped and keep their
        // earlier values.
        if (!configLoaded) {
            configLoaded = true;
            JSONObject config = GameConfigManager.getGeneratorConfig();
            try {
                baseUpgradeCost = new BigDouble(config.getInt("baseUpgradeCost"));
                baseProductionRate = (float) config.getDouble("baseProductionRate");
                productionGainPerLevel = (float) config.getDouble("productionGainPerLevel");
                maxUpgradeLevel = config.getInt("maxUpgradeLevel");
                starMultiplier = (float) config.getDouble("starMultiplier");
                stageMultiplier = (float) config.getDouble("stageMultiplier");
                stageUnlockBaseCost = config.getInt("stageUnlockBaseCost");
                stageUnlockCost = new BigDouble(stageUnlockBaseCost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The intro tutorial starts from stage 0 only, and only if it has never been shown.
        if (stage == 0 && !GameStorageManager.tutorialShown) {
            TutorialManager.getInstance().activate();
        }
        products = new ArrayList<>();
        BitmapCacher.loadGiftSkeleton();
        // The coin skeleton must exist before updateGiftChance sets its animation.
        coinSkeleton = new SpineSkeleton(this, BitmapCacher.giftResources);
        updateGiftChance();
        coinCollision = new CollisionSpine(coinSkeleton.skeleton);
        // Starts at once. After it fires, update stops it, and it is restarted only when a gift
        // coin is tapped, so only one gift is offered at a time.
        agentSpawnTimer = new Timer(10.0F);
        agentSpawnTimer.start();
        tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.tutorialHandResources);
        tutorialSkeleton.setAnimationLooped(TutorialManager.blankAnim, true);
        BitmapCacher.loadStatusSkeleton();
        statusSkeleton = new SpineSkeleton(this, BitmapCacher.statusResources);
        statusSkeleton.setAnimationLooped(blankAnimId, true);
    }

    public void initPool() {
        productPool = new ObjectPool();
        try {
            // Twenty products are preallocated; acquireProduct returns null once none are free.
            productPool.addType(Product.class, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpineSkeleton tutorialSkeleton;

    public void paintAgents(PolygonSpriteBatch polygonSpriteBatch, Point origin) {
        StageAgent p;
        // Agents are drawn in list order, so after sortAgents those with larger y are drawn later.
        for (int i = 0; i < stageAgents.size(); i++) {
            p = stageAgents.get(i);
            p.paint(polygonSpriteBatch, origin);
        }
    }

    public void paintOverlay(final PolygonSpriteBatch spriteBatch) {
    }

    public void paintTutorialHint(PolygonSpriteBatch polygonSpriteBatch) {
        // Chicken-tap hint: shown on stage 0 after the intro tutorial, before the tap tutorial is
        // done, and only while tutorialTimer is not running.
        if (GameStorageManager.tutorialShown && !GameStorageManager.chickenTapTutorialShown && stageIndex == 0 && !tutorialTimer.isActive()) {
            SpineSkeleton.renderAtOrigin(polygonSpriteBatch, tutorialSkeleton.skeleton);
        } else if (GameStorageManager.tutorialShown == true && stageIndex == 0 && generator != null) {
            if (generator.canAfford(bank.getIncome()) && generator.getCount() == 1 && generator.getTier() == 0) {
                if (warehouse.firstTruckPending == false) {
                    if (GameStorageManager.truckTapTutorialShown) {
                        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, tutorialSkeleton.skeleton);
                    }
                }
            }
        }
    }


    public abstract void applyPrestige();

    public void loadProgress() {
        String savedLevel = GameStorageManager.getStageValue(stageIndex, "currentLevel", "0");
        String savedPrestige = GameStorageManager.getStageValue(stageIndex, "prestigeLevel", "0");
        // Debug builds ignore the saved level and load maxAgents (15) levels. A non-numeric saved
        // value makes parseInt throw.
        int currentLevel = Integer.parseInt(Debug.debugMode || Game.isDebugBuild ? "" + maxAgents : savedLevel);
        int prestigeLevel = Integer.parseInt(savedPrestige);
        // Level 0 means the stage was never unlocked, so nothing is replayed and it stays locked.
        if (currentLevel >= 1) {
            if (prestigeLevel >= 1) {
                // Prestige is replayed once per stored level, on the parent stage when one is set.
                for (int i = 0; i < prestigeLevel; i++) {
                    if (parentStage != null) {
                        parentStage.applyPrestige();
                    } else {
                        applyPrestige();
                    }
                }
            }
            // Re-applies the unlock without a purchase, like the unlock tap in handleTouch that
            // passes false.
            onUpgradeApplied(true);
            if (stageIndex == GameConfigManager.getNextWorldUnlockThreshold() - 1) {
                GameStorageManager.setWorldSelectUnlocked();
            }
            // The first level comes with the unlock, so levels 2 to currentLevel are replayed. A
            // stored level of 4 runs performUpgrade(true) and grantOne three times.
            for (int i = 1; i < currentLevel; i++) {
                performUpgrade(true);
                if (parentStage != null) {
                    parentStage.generator.grantOne();
                } else if (generator != null) {
                    generator.grantOne();
                }
            }
        }
    }

    public void saveProgress() {
        int currentLevel = 0;
        int prestigeLevel = 0;
        // A child stage saves its parent first, then writes the parent generator's count and tier
        // under its own index as well.
        if (parentStage != null) {
            parentStage.saveProgress();
            if (parentStage.generator != null)
                currentLevel = parentStage.generator.getCount();
            if (parentStage.generator != null)
                prestigeLevel = parentStage.generator.getTier();
        } else {
            if (generator != null)
                prestigeLevel = generator.getTier();
            if (generator != null)
                currentLevel = generator.getCount();
        }

        // Without a generator both values stay 0, so a locked stage saves as level 0.
        GameStorageManager.setStage(stageIndex, "prestigeLevel", prestigeLevel + "");
        GameStorageManager.setStage(stageIndex, "currentLevel", currentLevel + "");
    }

    /**
     * Reused each frame to avoid allocation. paintStageInfo fills it and paintProductionText draws
     * it, so the latter shows the text from the most recent paintStageInfo.
     */
    public com.badlogic.gdx.utils.StringBuilder infoText = new com.badlogic.gdx.utils.StringBuilder();
    public GameFont productFont;
    public StageAbstract parentStage;

    /**
     * Used when the powerups config has no arrowCamShakeThreshold key.
     */
    public int arrowCamShakeThreshold = 999;

    /**
     * Button states are also set here during painting, in addition to onGUIObjectClicked.
     */
    public void paintStageInfo(PolygonSpriteBatch polygonSpriteBatch) {
        GameFont font = Game.infoFont;
        // View id 601 switches the base font to the highlight font. Only branches that use the
        // local font are affected.
        if (GameManager.currentView.id == 601)
            font = Game.highlightFont;


        if (generator != null) {
            // Affordable: shows the level, the next cost and how many levels the income can buy,
            // with button state 0.
            if (generator.canAfford(bank.getIncome())) {
                GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, font, levelBone, "LEVEL " + generator.getCount());
                GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, font, coinBone, "~" + NumberUtils.formatDefault(generator.getNextCost()));
                GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.buttonFont, levelUpIconBone, "" + generator.getMaxAffordable(bank.getIncome()));
                levelUpButton.setState(0);
            }

            else if (generator.canPrestige()) {
                GUIObjectAnimatedIdleGame.drawText(polygonSpriteBatch, "RESET", levelUpButton.getCenterX(), levelUpButton.getCenterY(), font, 1.0F, 255, 255, 255);
                GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.buttonFont, levelUpIconBone, "!");
                levelUpButton.setState(0);
            }

            else if (generator.getCount() <= generator.getMaxCount()) {
                if(generator.isMaxTier() && generator.getCount()>=generator.getMaxCount()) {
                    GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.blackFontLarge, stageUpgradeBone, "MAX");
                }else {
                    font=Game.blackFontLarge;
                    GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, font, levelBone, "LEVEL " + generator.getCount());
                    GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, font, coinBone, "~" + NumberUtils.formatDefault(generator.getNextCost()));
                    GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.buttonFont, levelUpIconBone, "" + generator.getMaxAffordable(bank.getIncome()));
                    levelUpButton.setState(2);
                }
            } else {
                levelUpButton.setState(2);
            }
            // Stage numbers are shown 1-based: stageIndex 0 displays "1".
            GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.priceFont, stageNumberBone, "" + (stageIndex + 1));

        } else {
            // Locked stage: state 2 when the unlock is unaffordable. When it is affordable,
            // GenericStage stays in state 2 while other subclasses get state 3.
            if(bank.getIncome().greaterOrEqual(upgradeCost)){
                if(this instanceof GenericStage)
                    levelUpButton.setState(2);
                else
                    levelUpButton.setState(3);
            }else{
                levelUpButton.setState(2);
            }
            GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.blackFontLarge, levelBone, "UNLOCK");
            GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.buttonFont, levelUpIconBone, "!");
            GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.blackFontLarge, coinBone, "~" + NumberUtils.formatDefault(upgradeCost));
        }

        infoText.clear();
        // "notAssigned" is the sentinel the field starts with; until the constructor replaces it,
        // the subclass default name is used. The text is the name, a space, the formatted
        // production and "/s".
        if (stageName.equals("notAssigned")) {
            infoText.append(getDefaultStageName());
        } else {
            infoText.append(stageName);
        }

        infoText.append(" ");
        infoText.append(NumberUtils.formatDefault(production));
        infoText.append("/s");

        if (generator != null) {
            // With a generator this shows the agent count against maxAgents, such as "3/15"; a
            // locked stage shows "0".
            GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.blackFontLarge, generatorBone, agentCount + "/" + maxAgents);
        } else {
            GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, Game.blackFontLarge, generatorBone, "0");
        }
    }

    public void onUpdateHook() {

    }

    public void paintFloatingTexts(PolygonSpriteBatch polygonSpriteBatch) {
        messageQueue.draw(polygonSpriteBatch);
    }

    public void paintProductionText(PolygonSpriteBatch polygonSpriteBatch) {
        GUIObjectAnimatedIdleGame.drawBoneText(polygonSpriteBatch, productFont, productionBone, infoText.toString());
    }

    public void paintProducts(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < products.size(); i++) {
            products.get(i).paint(polygonSpriteBatch, Point.ZERO);
        }
    }

    public void paintLevelUpButton(PolygonSpriteBatch polygonSpriteBatch) {
        levelUpButton.draw(polygonSpriteBatch);
        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, statusSkeleton.skeleton);
    }

    public void swapAgents(int a, int b, ArrayList<StageAgent> array) {
        // Swaps on the list's backing items directly.
        Collections.swap(array.items, a, b);
    }

    // Sorts the agents in the given range by their vertical position.
    public void quickSortAgents(int left, int right, ArrayList<StageAgent> array) {
        // The early return keeps sortAgents from reading index 0 of an empty list, since it passes
        // right = -1. The sort is Hoare-style with a middle pivot, ascending by y, and not stable.
        // For ys [30, 10, 20], the pivot 10 swaps indexes 0 and 1 to give [10, 30, 20]; recursion
        // on (1, 2) then gives [10, 20, 30].
        if (array.size() == 0) {
            return;
        }

        int i = left, j = right;
        StageAgent pivot = array.get((left + (right - left) / 2));

        while (i <= j) {
            while ((array.get(i)).position.y < pivot.position.y) {
                i++;
            }

            while ((array.get(j)).position.y > pivot.position.y) {
                j--;
            }

            if (i <= j) {
                swapAgents(i, j, array);
                i++;
                j--;
            }
        }

        if (left < j) {
            quickSortAgents(left, j, array);
        }
        if (i < right) {
            quickSortAgents(i, right, array);
        }
    }

    public boolean onScreen;

    public void updateOnScreen(Rect rect) {
        // The stage counts as on screen while its top-to-bottom span overlaps the rect widened by
        // 200 on each side. With rect top 0 and bottom 1000, a stage whose bottom is -150 is on
        // screen, and one whose top is 1250 is not.
        onScreen = bottom > rect.top - 200.0F && top < rect.bottom + 200.0F;
    }

    public void sortAgents() {
        quickSortAgents(0, stageAgents.size() - 1, stageAgents);
    }

    public boolean handleAgentTouch(int x, int y) {
        boolean consumedTouch = false;
        for (int i = 0; i < stageAgents.size(); i++) {
            // The compound OR always evaluates the right side, so every agent gets the touch even
            // after one has consumed it.
            consumedTouch |= stageAgents.get(i).onTouch(x, y);
        }
        return consumedTouch;
    }

    public boolean tutorialStarted;

    public boolean handleTouch(int x, int y) {
        // The gift coin is tested first and only counts while its agent lies below the top of the
        // stage bounds.
        if (pendingAgent != null && onScreen && pendingAgent.position.y > StageManager.getInstance().stageBounds.getTop()) {
            if (coinCollision.contains(x, y)) {
                agentSpawnTimer.start();
                pendingAgent.onTouch(pendingAgent.position.x, pendingAgent.position.y);
                int giftAnimId = coinSkeleton.animationId;
                // The plain coin pays twice the generator's production at once. The double gift
                // instead opens a popup that leads to the boost.
                if (giftAnimId == coin2Id) {
                    LevelUpManager.getInstance().view.addStageFloatingText("+" +  NumberUtils.formatDefault(generator.getProduction().times(2.0)) + "~", pendingAgent.coinBone.getWorldX(), pendingAgent.coinBone.getWorldY(), 255, 255, 255, 1.0F, this);
                    LevelUpManager.getInstance().view.addCoinEmitter(pendingAgent.coinBone.getWorldX(), pendingAgent.coinBone.getWorldY(),0.001f);
                    bank.addIncome(generator.getProduction().times(2.0), null);
                } else if (giftAnimId == doubleProductionGiftId) {

                    onUpdateHook();
                    PopUpManager.getInstance().showDoubleProductionGift(this);
                }
                pendingAgent = null;
                return true;
            }
        }

        // The button reacts only when its center lies vertically inside the stage bounds. A tap on
        // it is consumed even when nothing can be bought.
        if (levelUpButton.getCenterY() > StageManager.getInstance().stageBounds.getTop() && levelUpButton.getCenterY() < StageManager.getInstance().stageBounds.getBottom()) {
            if (generator != null) {
                if (levelUpButton.containsPoint(x, y)) {
                    if (generator.canAfford(bank.getIncome())) {
                        Game.playClickSound();


                        // Stage 0's first purchase (level 1, tier 0) sends an analytics event on a
                        // new thread so the tap is not held up.
                        if(stageIndex==0 && generator.getCount()==1 && generator.getTier()==0) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        DictionaryKeyValue<String, Object> map = new DictionaryKeyValue<>();
                                        map.put("productsInWarehouse", warehouse.getStoredProducts());
                                        map.put("currentBalance", bank.getIncome());

                                        AnalyticsManager.logEvent("firstUpgrade", map, false);

                                    } catch (Exception e) {
                                        Debug.log("Error While Creating Analytics Level clear Event");
                                    }
                                }
                            }).start();

                        }

                        // generator.buy runs before performUpgrade, so the subclass sees the new
                        // count.
                        generator.buy(bank);
                        performUpgrade(false);
                    } else if (generator.canPrestige()) {
                        showPopUp();
                    }
                    return true;
                }
            } else {
                // Unlock purchase when there is no generator: spends the cost and applies the
                // unlock. Unlocking beyond the saved stage index records it and flags StageManager
                // for a reload.
                if (levelUpButton.containsPoint(x, y)) {
                    if (bank.getIncome().greaterOrEqual(this.upgradeCost)) {
                        Game.playClickSound();
                        bank.spendIncome(upgradeCost, "stage" + stageIndex + "upgrade");
                        this.onUpgradeApplied(false);
                        if(stageIndex>StageManager.savedStageIndex){
                            StageManager.savedStageIndex = stageIndex;
                            StageManager.reloadPending=true;

                        }

                    }
                    return true;
                }
            }

        }

        // Agents receive taps only while the stage is on screen.
        if (!onScreen) {
            return false;
        }

        return handleAgentTouch(x, y);
    }

    public void onUpgradeApplied(boolean fromSave) {
    }

    public boolean canUpgrade() {
        // A locked stage always returns false, even when its unlock is affordable, so update never
        // starts the status arrow for it.
        if (generator != null) {
            return generator.canAfford(bank.getIncome());
        } else {
            return false;
        }
    }

    @Override
    public void deallocate() {
        // After this the stage cannot be updated or painted again, because stageAgents, animation
        // and collision are null.
        for (int i = 0; i < stageAgents.size(); i++) {
            stageAgents.get(i).deallocate();
        }
        stageAgents.clear();
        stageAgents = null;

        if (animation != null) {
            animation.deallocate();
        }
        animation = null;

        if (collision != null) {
            collision.deallocate();
        }
        collision = null;

        if (bottomSkeleton != null) {
            bottomSkeleton.deallocate();
        }
        bottomSkeleton = null;

        if (topSkeleton != null) {
            topSkeleton.deallocate();
        }
        topSkeleton = null;

        if (warehouse != null) {
            warehouse.deallocate();
        }
        warehouse = null;

        if (customBitmap != null) {
            customBitmap.dispose();
            customBitmap = null;
        }

    }

    @Override
    public void animationEvent(int eventIndex, float time, String name) {
    }

    @Override
    public void update() {
        messageQueue.update();
        // The tutorial is updated before the timer check, so the timer is started in
        // updateTutorial before it can fire here.
        updateTutorial();
        if (tutorialTimer.update()) {
            tutorialTimer.stop();
            // When tutorialTimer fires, the first agent's tap tutorial is enabled; this needs at
            // least one agent.
            stageAgents.get(0).tutorialEnabled = true;
        }
        if (cooldownTimer.update()) {
            cooldownTimer.stop();
        }
        // Off-screen stages do not advance their skeleton animation.
        if (!onScreen) {
            animation.spineSkeleton.setSkipPose(true);
        } else {
            animation.update();
            collision.update();
        }
        animation.spineSkeleton.setSkipPose(false);
        if (onScreen) {
            // The button, hut, pipe and status arrow follow their bones only while on screen.
            levelUpButton.setPosition((int) stageUpgradeBone.getWorldX(), (int) stageUpgradeBone.getWorldY());
            levelUpButton.update();
            if (topSkeleton != null) {
                topSkeleton.skeleton.setPosition(hutBone.getWorldX(), hutBone.getWorldY());
                topSkeleton.update();
            }
            if (bottomSkeleton != null) {
                // The pipe is placed after the hut is updated, so it takes secondaryBone's
                // position as left by that update.
                bottomSkeleton.skeleton.setPosition(secondaryBone.getWorldX(), secondaryBone.getWorldY());
                bottomSkeleton.update();
            }
            statusSkeleton.skeleton.setPosition(arrowBone.getWorldX(), arrowBone.getWorldY());
            statusSkeleton.update();
            updateStarAttachments();
        }
        // After a removal, i is stepped back so the element that shifted into slot i is not
        // skipped.
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            if (product.shouldRemove()) {
                products.remove(product);
                i--;
            } else {
                product.update();
            }
        }
        int agentTotal = stageAgents.size();
        for (int i = 0; i < agentTotal; i++) {
            StageAgent agent = stageAgents.get(i);
            if (foodBone != null) {
                agent.onEarlyUpdate(foodBone.getWorldX());
            }
            if (hutBone != null) {
                agent.onLateUpdate(hutBone.getWorldX());
            }
            agent.onStart();
            // Each agent steps getGameSpeed times per frame, between a single onStart
            // and a single applyUpgrade.
            for (int step = 0; step < LevelUpManager.getInstance().view.getGameSpeed(); step++) {
                agent.update();
            }
            agent.applyUpgrade();
        }
        // Production is per-unit production times the level count: 2.5 × 4 gives 10. Off screen or
        // without agents it keeps its last value.
        if (onScreen && agentTotal > 0) {
            if (generator != null) {
                production = generator.getProduction().multiply(generator.getCount());
            }
        }
        // Short-circuiting means the spawn timer does not advance until both tutorials are done. A
        // gift is picked only when none is pending and agents exist, because pickRandomAgent needs
        // a non-empty list.
        if (GameStorageManager.tutorialShown && GameStorageManager.chickenTapTutorialShown && agentSpawnTimer.update() && agentTotal > 0 && pendingAgent == null) {
            agentSpawnTimer.stop();
            pendingAgent = pickRandomAgent();
            updateGiftChance();
            if (pendingAgent != null) {
                updateGiftChance();
            }
        }
        if (onScreen) {
            if (pendingAgent != null) {
                coinSkeleton.skeleton.setPosition(pendingAgent.coinBone.getWorldX(), pendingAgent.coinBone.getWorldY());
                coinSkeleton.update();
                coinCollision.update();
            }
        }
        updateObjectBounds();
        // The arrow starts from blank only while an upgrade is affordable and the warehouse holds
        // products: inter before the camera shake is recorded, inter2 after. Otherwise needsReset
        // is set so the next idle completion plays exit.
        if (onScreen && canUpgrade()) {
            if (warehouse.getStoredProducts().greaterThan(0.0)) {
                int statusAnimId = statusSkeleton.animationId;
                if (statusAnimId == blankAnimId) {
                    if (!GameStorageManager.camShakeDone) {
                        statusSkeleton.setAnimation(interAnimId, 1);
                    } else {
                        statusSkeleton.setAnimation(inter2AnimId, 1);
                    }
                } else if (statusAnimId == idleAnimId) {
                    needsReset = false;
                }
            } else {
                needsReset = true;
            }
        } else {
            // When off screen or unaffordable, an idle arrow is blanked at once instead of waiting
            // for exit.
            needsReset = true;
            if (statusSkeleton.animationId == idleAnimId) {
                statusSkeleton.setAnimation(blankAnimId, 1);
            }
        }
        // While a gift boost runs, the multiplier set by applyGiftBoost is kept; when the timer
        // fires, or when no boost is active, it returns to 1.
        if (giftDoubleTimer.isActive()) {
            if (giftDoubleTimer.update()) {
                giftDoubleTimer.stop();
                if (generator != null) {
                    generator.setMultiplier(1.0F);
                }
            }
        } else {
            if (generator != null) {
                generator.setMultiplier(1.0F);
            }
        }
        // A running double-production mode overrides both cases above and sets 2.
        if (LevelUpManager.getInstance().view.isDoubleProductionActive()) {
            if (generator != null) {
                generator.setMultiplier(2.0F);
            }
        }
        // Refreshed last, for the "count/max" text.
        agentCount = stageAgents.size();
    }

    public void updateTutorial() {
        // Stage 0 only, in three phases. During the intro, TutorialManager follows the first
        // agent, or the button if the intro was skipped.
        if (!GameStorageManager.tutorialShown && stageIndex == 0) {
            if (TutorialManager.getInstance().isEnabled()) {
                if (stageAgents.size() > 0) {
                    TutorialManager.getInstance().setPosition(stageAgents.get(0).position.x, stageAgents.get(0).position.y);
                }
            } else if (TutorialManager.getInstance().isSkipped()) {
                TutorialManager.getInstance().setPosition(levelUpButton.getCenterX(), levelUpButton.getCenterY());
            }
        } else if (!GameStorageManager.chickenTapTutorialShown && stageIndex == 0) {
            if (tutorialSkeleton.animationId != TutorialManager.idleAnim) {
                tutorialSkeleton.setAnimationLooped(TutorialManager.idleAnim, true);
            }
            tutorialSkeleton.skeleton.setPosition(stageAgents.get(0).position.x, stageAgents.get(0).position.y);
            tutorialSkeleton.skeleton.getRootBone().setScale(0.4F);
            tutorialSkeleton.update();
            if (!tutorialTimer.isActive() && !tutorialStarted) {
                tutorialStarted = true;
                tutorialTimer.start();
            }
        } else if (stageIndex == 0 && GameStorageManager.truckTapTutorialShown) {
            if (generator != null && generator.canAfford(bank.getIncome()) && generator.getCount() == 1) {
                if (tutorialSkeleton.animationId != TutorialManager.idleAnim) {
                    tutorialSkeleton.setAnimationLooped(TutorialManager.idleAnim, true);
                }
                tutorialSkeleton.skeleton.setPosition(levelUpButton.getCenterX(), levelUpButton.getCenterY());
                tutorialSkeleton.skeleton.getRootBone().setScale(0.4F);
                tutorialSkeleton.update();
            }
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onVFXComplete(VFX vfx, int animId) {
        super.onVFXComplete(vfx, animId);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws only the stage body; the hut, pipe, agents, products, texts and button have their
        // own paint methods.
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point shakeOffset) {

        // Outlines collision box 0 in red, 2 pixels wide, centered on the stage position and
        // shifted against the shake offset.
        Bitmap.drawRect(spriteBatch, position.x - shakeOffset.x - getCollisionWidth() / 2.0F, position.y - shakeOffset.y - getCollisionHeight() / 2.0F, getCollisionWidth(), getCollisionHeight(), 255, 0, 0, 255, 2);

    }

    public void shiftVertically(float dy) {
        // The stage always moves, but agents and products move only when the magnitude of dy
        // exceeds 0.0001. A shift of 0.00005 moves the stage alone.
        saveOldParameters();
        position.y += dy;
        if (Math.abs(dy) > 0.0001f) {
            for (int i = 0, l = stageAgents.size(); i < l; i++) {
                stageAgents.get(i).offsetY(dy);
            }
            for (int i = 0, l = products.size(); i < l; i++) {
                products.get(i).position.y += dy;
            }
        }
    }

    public void moveBy(float dy) {
        shiftVertically(dy);
    }

    public void placeAtPosition(float x, float y, boolean fromTop) {
        // The animation is updated twice, then the collision, so box 0 reflects the current pose
        // before its top edge is read.
        animation.update();
        animation.update();
        collision.update();
        position.x = x;
        // The absolute top of box 0 sets the offset: with a top of -120 and y 500, the result is
        // 620 when placing from below and 380 when placing from the top.
        if (!fromTop) {
            position.y = y + Math.abs(collision.boxes.get(0).getTop());

        } else {
            position.y = y - Math.abs(collision.boxes.get(0).getTop());
        }

        productionSpeed = StageManager.instance.scrollOffset;
        collisionDepth = collision.getDepth();
    }

    public void updateAnimAndCollOnReset() {
        animation.update();
        collision.update();
    }

    public float getCollisionHeight() {
        // Box 0 is the stage body; box 1 serves as the grid when there are no grid bones.
        return collision.boxes.get(0).getHeight();
    }

    public float getCollisionWidth() {
        return collision.boxes.get(0).getWidth();
    }

    public float getGridHeight() {
        if (hasGrid) {
            // Grid height is bottom minus top in world y, and width is right minus left in world
            // x.
            return (gridBottomBone.getWorldY() - gridTopBone.getWorldY());
        } else {
            return collision.boxes.get(1).getHeight();
        }
    }

    public boolean hasGridBones() {
        return hasGrid;
    }

    public float getGridWidth() {
        if (hasGrid) {
            return (gridRightBone.getWorldX() - gridLeftBone.getWorldX());
        } else {
            return collision.boxes.get(1).getWidth();
        }
    }

    public Point getCenterPoint() {
        // Without a grid, the shared cachedPoint is overwritten and returned, so callers that keep
        // it must copy it. With a grid, a new Point at the midpoint is returned: left 100, right
        // 300, top 50 and bottom 250 give (200, 150).
        if (!hasGridBones()) {
            cachedPoint.x = farmCenterBone.getWorldX();
            cachedPoint.y = farmCenterBone.getWorldY();
            return cachedPoint;
        } else {
            return new Point((gridLeftBone.getWorldX() + gridRightBone.getWorldX()) / 2.0F, (gridTopBone.getWorldY() + gridBottomBone.getWorldY()) / 2.0F);
        }
    }

    public SpineSkeleton bottomSkeleton;
    public NumberPool<Float> xPositions;
    public NumberPool<Float> yPositions;
    public Bone arrowBone;
    public Slot beltTopSlot;
    public Attachment beltTopAttachment;

    /**
     * Gift coin animations. handleTouch reads the active one to pay out coins or open the
     * double-production popup.
     */
    public static final int coin2Id = PlatformService.stringToId("coin2");
    public static final int doubleProductionGiftId = PlatformService.stringToId("doubleProductionGift");
    public Timer giftDoubleTimer;
    public Timer cooldownTimer;

    public Timer tutorialTimer;

    public SpineSkeleton statusSkeleton;

    public void updatePanelFromBone(Bone bone) {
        if (idlePanelSkeleton != null) {
            // The bone's X scale alone is applied to the panel root.
            idlePanelSkeleton.skeleton.getRootBone().setScale(bone.getScaleX());
            idlePanelSkeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            idlePanelSkeleton.update();
        }

    }

    /**
     * Set by update when the arrow should leave idle; read and cleared in animationStateComplete.
     */
    public boolean needsReset;

    public SpineSkeleton idlePanelSkeleton;

    public Product acquireProduct(float x, float y, Product.productType type) {
        Product p = null;
        // Returns null when the pool is exhausted, so callers must check, as spawnProduct does.
        p = (Product) productPool.getObject(Product.class);
        if (p == null) {
            // ALERT WHEN THE PRODUCT POOL IS EMPTY
            Debug.log("FRUIT POOL IS EMPTY", (short) 2);
        } else {
            p.position.x = x;
            p.position.y = y;
            // A custom bitmap, when set, replaces the type's animation for every product.
            if (customBitmap == null)
                p.setAnim(type);
            else
                p.setBitmap(customBitmap);


            // Records the source pool and clears the remove flag a reused instance may still
            // carry, so update keeps it this frame.
            p.lifeTimer.start();
            p.sourcePool = productPool;
            p.setRemove(false);
        }

        return p;
    }

    public void sendResetAnalytics() {
        // Runs on the calling thread. Any exception, including one from a null generator, is
        // caught and logged.
        try {
            DictionaryKeyValue<String, Object> map = new DictionaryKeyValue<>();
            map.put("currentBalance", NumberUtils.formatDefault(bank.getIncome()));
            map.put("productsInWarehouse", NumberUtils.formatDefault(warehouse.getStoredProducts()));
            map.put("truckCapacity", NumberUtils.formatDefault(warehouse.getCapacity()));
            map.put("stageNum", stageIndex);
            map.put("stageName", GameConfigManager.getStageName(getStageIndex()));
            map.put("stagePrestigeLevel", generator.getTier());
            map.put("world",GameStorageManager.getWorldName());
            map.put("mode",Game.sourceAndSkinMode);

            AnalyticsManager.logEvent("stage_reset", map, false);

        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    public final void sendUnlockAnalytics() {
        // The same fields as the reset event minus the prestige tier; called from
        // onActivationChanged.
        try {
            DictionaryKeyValue<String, Object> map = new DictionaryKeyValue<>();
            map.put("currentBalance", NumberUtils.formatDefault(bank.getIncome()));
            map.put("productsInWarehouse", NumberUtils.formatDefault(warehouse.getStoredProducts()));
            map.put("truckCapacity", NumberUtils.formatDefault(warehouse.getCapacity()));
            map.put("stageNum", stageIndex);
            map.put("stageName", GameConfigManager.getStageName(getStageIndex()));
            map.put("world",GameStorageManager.getWorldName());
            map.put("mode",Game.sourceAndSkinMode);

            AnalyticsManager.logEvent("stage_unlocked", map, false);

        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    public StageAgent pickRandomAgent() {
        // Needs a non-empty list; update calls it only when agents exist.
        return stageAgents.get(PlatformService.randomInt(stageAgents.size()));
    }

    public float readGiftDoubleTimer(JSONObject config) {
        float duration;
        try {
            // Without the key, the boost lasts 30 seconds.
            duration = (float) config.getDouble("giftDoubleProductionTimer");
        } catch (JSONException e) {
            e.printStackTrace();
            duration = 30.0F;
        }
        return duration;
    }

    public void applyGiftBoost(float multiplier) {
        // The requested multiplier goes through Utility.clamp with 1 and 2 before it reaches the
        // generator.
        float updatedMultiplier = Utility.clamp(1.0F, 2.0F, multiplier);
        if (generator != null) {
            generator.setMultiplier(updatedMultiplier);
        }

        float duration = readGiftDoubleTimer(GameConfigManager.getPowerUpsConfig());

        // A new timer replaces the old one, so a second boost restarts the full duration. update
        // restores multiplier 1 when it fires.
        giftDoubleTimer = new Timer(duration);
        giftDoubleTimer.start();
    }

    public void assignNextAgent(boolean extraAssign) {
        // Adds 1 to the speed multiplier of the agent at agentIndex, which must be a valid index.
        // The index then advances and wraps: 14 becomes 15, then 0.
        stageAgents.get(agentIndex).speedMultiplier += 1.0F;
        stageAgents.get(agentIndex).playStarEffect(extraAssign);
        agentIndex++;
        if (agentIndex % maxAgents == 0) {
            agentIndex = 0;
        }
    }

    public String getSubtitle() {
        return "";
    }

    public final void updateStarAttachments() {
        // Tiers 1 to 3 show that many stars. Tier 0, any other tier and a locked stage show none;
        // tier 2, for example, fills star1 and star2.
        if(generator!=null){
            if (generator.getTier() == 1) {
                star1Slot.setAttachment(star1Attachment);
                star2Slot.setAttachment(null);
                star3Slot.setAttachment(null);
            } else if (generator.getTier() == 2) {
                star1Slot.setAttachment(star1Attachment);
                star2Slot.setAttachment(star2Attachment);
                star3Slot.setAttachment(null);
            } else if (generator.getTier() == 3) {
                star1Slot.setAttachment(star1Attachment);
                star2Slot.setAttachment(star2Attachment);
                star3Slot.setAttachment(star3Attachment);
            } else {
                star1Slot.setAttachment(null);
                star2Slot.setAttachment(null);
                star3Slot.setAttachment(null);
            }
        } else {
            star1Slot.setAttachment(null);
            star2Slot.setAttachment(null);
            star3Slot.setAttachment(null);
        }
    }


}
