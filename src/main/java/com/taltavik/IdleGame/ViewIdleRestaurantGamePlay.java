/*
 * Runs the gameplay view of an idle game. The constructor shows a loading screen, loadGameplay
 * builds the bank, warehouse, stages, pop-ups and buttons, and then update and paint run the game
 * every frame. The static activeScreen works as a modal layer: while it is set, update, the
 * pointer methods and paint mostly go to that screen instead of the game. A touch passes down the
 * layers in order (screen, rate-me pop-up, first queued pop-up, warehouse, stages, scroll), and
 * each layer can stop it. The two boost timers are read from GameStorageManager in the constructor
 * and written back in deallocate. Offline earnings are computed at load time from the stored
 * elapsed seconds, and after a resume from the time pause recorded.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.BurstingCoinGenerator;
import com.taltavik.BurstingConfettiGenerator;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.Achievements.ScreenAchievements;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.popUps.RateMePopUp;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SmoothScrollingPoint;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.tools.GameplayRecorderHandler;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the listener callbacks, only onGUIObjectClicked and onGUIObjectExited do anything: the first
 * sends work on by button ID, and the animation callbacks and onEvent are empty.
 */
public class ViewIdleRestaurantGamePlay extends GameView implements AnimationEventListener, GUIObjectEventListener, IViewIdle {

	/**
	 * Holds the last value passed to setSpeed, starting at 1; getGameSpeed returns it.
	 */
	public int viewState = 1;

    /**
     * Static, so one active screen is shared by every instance. While it is non-null it receives
     * all pointer input, and update skips the game update.
     */
    public static Screen activeScreen;
    /**
     * Null until loadGameplay runs initGameObjects, which is why saveProgress, resetScroll and
     * getProductionRate check it first.
     */
    public StageManager stageManager;
    public ScreenLoadingIdleFarm loadingScreen;
    public boolean initialized;
    /**
     * Created in loadGameplay after initGameObjects. addFloatingText and addStageFloatingText use
     * it without a null check, so they need loadGameplay to have finished.
     */
    public MessageQueue messageQueue;
    public Bank bank;
    public WareHouse wareHouse;
    /**
     * Used as a FIFO queue: only the element at index 0 is updated, rendered and given touches,
     * and queuePopUp ignores a pop-up already in the list.
     */
    public ArrayList popUps;
    /**
     * Drawn only in Debug.debugMode, and a tap on it in that mode resets LevelUpManager currency
     * in pointerReleased.
     */
    public final GUIObject nextLevelButton;
    /**
     * Holds coin and gem effects added by the emitter methods. updateGame removes the ones whose
     * shouldRemove is true, always iterating between beginBuffering and endBuffering.
     */
    public LinkedList coins;
    public GUIObjectAnimated adButton;
    public GUIObjectAnimated luckyWheelButton;
    public GUIObjectAnimated warehouseButton;
    /**
     * Bone on the warehouse button where render draws the stage boost's remaining time.
     */
    public Bone warehouseFeverBone;
    public GUIObjectAnimated truckButton;
    public GUIObjectAnimated worldButton;
    public GUIObjectAnimated achievementButton;
    /**
     * Bone on the truck button where render draws the truck boost's remaining time.
     */
    public Bone truckFeverBone;
    /**
     * Static, and set only in loadGameplay; setVariant reaches the warehouse through it rather
     * than through this.
     */
    public static ViewIdleRestaurantGamePlay instance;
    /**
     * render draws the number of unlocked achievements at this bone of the achievement button.
     */
    public Bone levelUpIconBone;
    /**
     * Set by pause with System.currentTimeMillis; checkOfflineEarnings subtracts it from the
     * current time to get the seconds spent away.
     */
    public long lastUpdateTime;
    /**
     * Static start time of the current gameplay recording segment; updateGame restarts recording
     * when recordingIntervalSeconds have passed since it.
     */
    public static long lastRecordTime;
    /**
     * When true, updateScrollPoint and the drag path skip scrolling. In this class, only
     * loadGameplay and unblockInput write it, and both set it false.
     */
    public boolean paused;
    /**
     * Created in loadGameplay with screen ID 423, the ID that update checks to keep effects
     * running behind this screen.
     */
    public Screen achievementsScreen;
    public RateMePopUp rateMePopUp;
    /**
     * Each call to startDoubleProduction replaces this timer. deallocate saves its remaining time
     * so the constructor can restore it.
     */
    public Timer doubleStageTimer;
    public Timer doubleTruckTimer;
    /**
     * Vertical scroll state: pointer methods feed it, updateScrollPoint moves the stages by its
     * position, and updateScrolling sets its limits.
     */
    public final SmoothScrollingPoint scrollPoint;
    /**
     * Set by resume and read at the end of the next update, which runs checkOfflineEarnings once
     * and clears the flag.
     */
    public boolean pendingOfflineCheck;
    /**
     * Cheat button that adds the next level's cost to the bank when pressed.
     */
    public GUIObject addCoinsButton;

    /**
     * Shows the loading screen first, so activeScreen is set until dismissScreen clears it. The heavy
     * loading happens later in loadGameplay.
     */
    public ViewIdleRestaurantGamePlay() {
        super("Restaurant");
        ListsToDisposeLists.setEnabledInternal(true);
        id = 603;
        // From here on activeScreen is non-null, so update, paint and the pointer methods go to
        // the loading screen and never reach the game objects that are still null.
        showLoadingScreen();

        // Starts the first recording segment, which updateGame closes once
        // recordingIntervalSeconds have passed.
        lastRecordTime = PlatformService.currentTimeMillis();
        GameplayRecorderHandler.startRecording(false);

        // Placed at 30% of the screen width and 15% of the height, and sized to the text plus 10
        // pixels. For example, a text width of 120 gives a button 130 wide.
        nextLevelButton = GUIObject.fromText(567, "NEXT LEVEL", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.15f), (int) (Bitmap.defaultFont.getStringWidth("NEXT LEVEL") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));

        // Restores a boost saved by deallocate. A stored value of 0 or less gives a 30-second
        // timer that is left inactive, so isDoubleTruckActive stays false until startDoubleTruck
        // starts it.
        if (GameStorageManager.getDoubleTruckCapacityRemainingTime() > 0) {
            doubleTruckTimer = new Timer(GameStorageManager.getDoubleTruckCapacityRemainingTime());
            doubleTruckTimer.start();
        } else {
            doubleTruckTimer = new Timer(30.0f);
        }

        // Same restore rule for the stage boost that isDoubleProductionActive reports.
        if (GameStorageManager.getDoubleStageProductionRemainingTime() > 0) {
            doubleStageTimer = new Timer(GameStorageManager.getDoubleStageProductionRemainingTime());
            doubleStageTimer.start();
        } else {
            doubleStageTimer = new Timer(30.0f);
        }

        scrollPoint = new SmoothScrollingPoint();

        // addCoinsButton exists only when Game.cheatsEnabled is true here. Every later use checks
        // the same flag, so the flag must not go from false to true after construction.
        if (Game.cheatsEnabled) {
            addCoinsButton = GUIObject.fromTextScaled(1, "ADD COINS", 200, 100, 200, 100, 1f);
        }
    }

    /**
     * Builds the game model in dependency order. The LevelUpManager singleton gets the bank, then
     * bitmaps and the VFX pool load, then the warehouse is built on the bank, and the StageManager
     * is built on both. loadGameplay runs it, and so does debug key 172; a second run replaces the
     * bank, warehouse, stages, pop-up list and coin list.
     */
    private void initGameObjects() {
        LevelUpManager.create("", this);
        this.bank = new Bank();
        // setBank must follow the creation of the bank, or LevelUpManager would hold the old bank
        // or none.
        LevelUpManager.getInstance().setBank(bank);

        BitmapCacher.loadVfxBitmaps(false);

        BitmapCacher.loadWarningAndGuiResources();

        BitmapCacher.loadMatBitmaps();

        VFX.initVFXPool();

        // Needs this.bank, so it must come after the bank is created.
        wareHouse = new WareHouse(this.bank, this);
        // Centred horizontally; its vertical position is half its collision height plus
        // GameGDX.offsetX.
        wareHouse.moveTo(GameManager.screenWidth / 2f, (wareHouse.collision.getHeight() / 2.0f) + GameGDX.offsetX);

        popUps = new ArrayList();
        // The stages share this bank and warehouse, so both must exist before this line.
        stageManager = new StageManager(bank, wareHouse);
        stageManager.rebuildStages();
        coins = new LinkedList();
    }

    /**
     * Replaces any pending notification under Game.defaultCode with a new one. Its text shows the
     * offline earnings for the capped time.
     */
    private void scheduleNotification() {
        NotificationManager.cancelNotification(Game.defaultCode);
        // Converts hours to milliseconds: 8 hours gives 8 × 3,600,000 = 28,800,000 ms, and
        // dividing by 1000 below gives 28,800 seconds.
        long delay = Game.rewardNotificationTime * 3600000L;
        long earningTime = delay / 1000L;
        // Earnings shown in the message never cover more than longIdleCapSeconds, the same cap
        // loadGameplay uses for the comeback reward.
        if (earningTime > GameStorageManager.longIdleCapSeconds) {
            earningTime = GameStorageManager.longIdleCapSeconds;
        }

        int randomNumber = PlatformService.randomInt(0, 100);
        String money = "" + NumberUtils.formatDefault(wareHouse.calculateOfflineEarningsFromView(earningTime));
        // Values above 50 choose the first wording and all others the second.
        if (randomNumber > 50) {
            NotificationManager.scheduleNotification(Game.defaultCode, delay, "Idle Farming Tycoon", money + " cash is waiting for you, come now and collect", true);
        } else {
            NotificationManager.scheduleNotification(Game.defaultCode, delay, "Idle Farming Tycoon", "You have collected " + money + " cash, click now to collect", true);
        }
    }

    private void showLoadingScreen() {
        // The local variable hides the field of the same name; the next two lines point both the
        // static activeScreen and the field at this one screen.
        ScreenLoadingIdleFarm loadingScreen = new ScreenLoadingIdleFarm(400, this);
        activeScreen = loadingScreen;
        this.loadingScreen = loadingScreen;
        loadingScreen.setView(this);
        activeScreen.onEnter();
    }

    @Override
    public int getGameSpeed() {
        return viewState;
    }

    /**
     * Sets the scroll range to the sum of the stage collision heights, for example 1,200 for three
     * stages 400 high. It skips this during a drag, so the limits do not change under the finger.
     */
    private void updateScrolling() {
        if (!scrollPoint.isDragging()) {
            float totalHeights = 0;
            for (int i = 0; i < stageManager.stages.size(); i++) {
                StageAbstract s = (StageAbstract) stageManager.stages.get(i);
                totalHeights += s.getCollisionHeight();
            }

            scrollPoint.setLimits(StageManager.viewTop, GameManager.screenHeight - GameGDX.offsetX, totalHeights, false, false);
        }
    }

    /**
     * Advances one frame of gameplay. The scroll position goes to the stages before they update,
     * and the scroll limits are recomputed after, from the heights as they now stand. The floating
     * buttons then copy positions from the warehouse bones, and the boost timers tick last, so
     * their expiry shows on the buttons the next frame.
     */
    private void updateGame() {
        // Example: with recordingIntervalSeconds of 60, the segment is closed and a new one
        // started once 60,000 ms have passed since lastRecordTime.
        if (PlatformService.currentTimeMillis() > (lastRecordTime + GameplayRecorderHandler.recordingIntervalSeconds * 1000L)) {
            GameplayRecorderHandler.stopRecording(GameplayRecorderHandler.GameplayState.LevelClear);
            GameplayRecorderHandler.startRecording(false);
            lastRecordTime = PlatformService.currentTimeMillis();
        }

        rateMePopUp.cancelTimer();
        messageQueue.update();
        updateScrollPoint();
        stageManager.updateStages();
        wareHouse.update();

        updateScrolling();

        LevelUpManager.getInstance().updateLevelUp();

        // Only the front pop-up updates; the others wait until removePopUp takes it out.
        if (popUps.size() > 0) {
            GamePlayPopUp p = (GamePlayPopUp) popUps.get(0);
            p.update();
        }

        PopUpManager.getInstance().updateCooldownTimer();

        // Removal goes through the iterator, so the list is changed safely while it is walked.
        Iterator i = coins.listIterator();
        coins.beginBuffering();
        while (i.hasNext()) {
            GUICoins c = (GUICoins) i.next();
            if (c.shouldRemove()) {
                i.remove();
            } else {
                c.update();
            }
        }
        coins.endBuffering();

        // While ads are not disabled, the ad button copies the position and x-scale of the
        // warehouse's removedAdBone each frame.
        if (adButton != null && !Game.adsDisabled) {
            adButton.setPosition(wareHouse.removedAdBone.getWorldX(), wareHouse.removedAdBone.getWorldY());
            adButton.skeleton.skeleton.getRootBone().setScale(wareHouse.removedAdBone.getScaleX());
            adButton.update();
        }

        // These two buttons follow their bones' positions only; unlike the others, their scale is
        // not copied.
        worldButton.update();
        worldButton.setPosition(wareHouse.worldBone.getWorldX(), wareHouse.worldBone.getWorldY());

        achievementButton.update();
        achievementButton.setPosition(wareHouse.achievementBone.getWorldX(), wareHouse.achievementBone.getWorldY());

        luckyWheelButton.setPosition(wareHouse.luckyWheelBone.getWorldX(), wareHouse.luckyWheelBone.getWorldY());
        luckyWheelButton.skeleton.skeleton.getRootBone().setScale(wareHouse.luckyWheelBone.getScaleX());
        luckyWheelButton.update();

        // State 3 shows the button as active while the boost runs
        if (isDoubleProductionActive()) {
            if (warehouseButton.getState() != 3) {
                warehouseButton.setStateLooping(3, true);
            }
        } else {
            if (warehouseButton.getState() == 3) {
                warehouseButton.setStateLooping(1, true);
            }
        }

        warehouseButton.setPosition(wareHouse.warehouseProductionBone.getWorldX(), wareHouse.warehouseProductionBone.getWorldY());
        warehouseButton.skeleton.skeleton.getRootBone().setScale(wareHouse.warehouseProductionBone.getScaleX());
        warehouseButton.update();

        // isDoubleTruckActive reports the truck boost timer, so state 3 here marks a running truck
        // boost.
        if (isDoubleTruckActive()) {
            if (truckButton.getState() != 3) {
                truckButton.setStateLooping(3, true);
            }
        } else {
            if (truckButton.getState() == 3) {
                truckButton.setStateLooping(1, true);
            }
        }

        truckButton.setPosition(wareHouse.truckProductionBone.getWorldX(), wareHouse.truckProductionBone.getWorldY());
        truckButton.skeleton.skeleton.getRootBone().setScale(wareHouse.truckProductionBone.getScaleX());
        truckButton.update();

        TutorialManager.getInstance().update();

        VFXManager.getInstance().updateAll();

        // Deactivating on expiry turns isDoubleProductionActive false, and the next frame puts the button back in
        // state 1.
        if (doubleStageTimer.update()) {
            doubleStageTimer.stop();
        }

        if (doubleTruckTimer.update()) {
            doubleTruckTimer.stop();
        }

        // Shows the icon attachment only while at least one achievement is unlocked; passing null
        // hides it.
        if (AchievementTracker.countUnlocked() > 0) {
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", "levelUpIcon");
        } else {
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", null);
        }

    }

    /**
     * Runs once after a resume. Away times shorter than shortIdleCapSeconds give nothing, and
     * longer ones are capped at mediumIdleCapSeconds. For example, with a cap of 7,200 and 10,000
     * seconds away, earnings are computed for 7,200 seconds, and the pop-up gets both 7,200 and
     * 10,000.
     */
    private void checkOfflineEarnings() {
        // Seconds since the game was last paused
        long seconds = (System.currentTimeMillis() - lastUpdateTime) / 1000L;

        if (seconds > 0 && seconds >= GameStorageManager.shortIdleCapSeconds) {
            long cappedSeconds = GameStorageManager.mediumIdleCapSeconds;
            if (seconds <= cappedSeconds) {
                cappedSeconds = seconds;
            }
            BigDouble newValue = wareHouse.calculateOfflineEarnings(cappedSeconds, this);
            // A NaN or infinite result shows no pop-up, so the bank is never offered a value that
            // is not a number.
            if (!BigDouble.isNaN(newValue) && !BigDouble.isInfinite(newValue)) {
                PopUpManager.getInstance().showComeBackReward(bank, newValue, cappedSeconds, seconds, true, this);
            }
        }
    }

    @Override
    public boolean onGUIObjectExited(GUIObject object) {
        return false;
    }

    /**
     * Each button takes four animation names, indexed by state; state 3 is the active look used
     * while a boost runs. IDs 123-128 must stay distinct because onGUIObjectClicked matches buttons
     * by ID.
     */
    public void createButtons() {
        // All six buttons share one skeleton asset but each gets its own SpineSkeleton instance,
        // so their animation states stay separate.
        adButton = GUIObjectAnimated.createFromSkeleton(123, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.1f, new String[]{"removedAd", "removedAd", "removedAdPreassed", "removedAdPreassed"}, this);
        luckyWheelButton = GUIObjectAnimated.createFromSkeleton(124, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.1f, new String[]{"luckyWheel", "luckyWheel", "luckyWheelPreassed", "luckyWheelPreassed"}, this);

        warehouseButton = GUIObjectAnimated.createFromSkeleton(125, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.2f, new String[]{"warehouseOverallProduction", "warehouseOverallProduction", "warehouseOverallProductionPreassed", "warehouseOverallProductionActive"}, this);
        // Looked up once here; render uses it every frame while the stage boost is active.
        warehouseFeverBone = warehouseButton.skeleton.skeleton.findBone("feverTime");

        truckButton = GUIObjectAnimated.createFromSkeleton(126, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.2f, new String[]{"truckOverallProduction", "truckOverallProduction", "truckOverallProductionPreassed", "truckOverallProductionActive"}, this);
        truckFeverBone = truckButton.skeleton.skeleton.findBone("feverTime");

        worldButton = GUIObjectAnimated.createFromSkeleton(127, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.3f, new String[]{"world", "world", "worldPreassed", "worldPreassed"}, this);

        achievementButton = GUIObjectAnimated.createFromSkeleton(128, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.3f, new String[]{"achievement", "achievement", "achievementPreassed", "achievementPreassed"}, this);
        // Bone used by render to place the unlocked-achievement count.
        levelUpIconBone = achievementButton.skeleton.skeleton.findBone("levelUpIcon");
    }

    /**
     * Ends the loading screen; with activeScreen null, update starts running the game.
     */
    @Override
    public void dismissScreen() {
        // Calls onPause, not onExit, before clearing the shared static field.
        if (activeScreen != null) {
            activeScreen.onPause();
        }

        activeScreen = null;
    }

    /**
     * Does nothing while paused, so the stages keep their last scroll offset.
     */
    public void updateScrollPoint() {
        if (paused) {
            return;
        }

        scrollPoint.update();
        stageManager.scroll(scrollPoint.getPosition());
    }

    @Override
    public void addStageFloatingText(String text, float x, float y, int r, int g, int b, float scale, StageAbstract stage) {
        messageQueue.addWithStage(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale, stage);
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject button) {
        // Buttons are told apart only by ID, which is why createButtons gives each a distinct one.
        // The method always returns false.
        if (button.getId() == worldButton.getId()) {
            // Asks Game to switch to view state 602.
            Game.updateViewState(602);
        } else if (button.getId() == achievementButton.getId()) {
            // From here on update takes the ID-423 branch, and input goes to the achievements
            // screen.
            activeScreen = achievementsScreen;
            achievementsScreen.onEnter();
        } else if (button.getId() == adButton.getId()) {
            PopUpManager.getInstance().showRemoveAds();
        } else if (button.getId() == luckyWheelButton.getId()) {
            PopUpManager.getInstance().showRewardWheel();
        } else if (button.getId() == warehouseButton.getId()) {
            // The same pop-up serves both boosts; 1 asks for the warehouse (stage) boost and 2 for
            // the truck boost.
            PopUpManager.getInstance().showDoubleOverAllProduction(1);
        } else if (button.getId() == truckButton.getId()) {
            PopUpManager.getInstance().showDoubleOverAllProduction(2);
        }

        return false;
    }

    @Override
    public boolean isDoubleProductionActive() {
        return doubleStageTimer.isActive();
    }

    @Override
    public void unblockInput() {
        paused = false;
    }

    @Override
    public void startDoubleProduction() {
        // A new timer replaces any running one, so the boost starts over instead of adding up. For
        // example, with 10 s left and a 30 s config, 30 s remain, not 40.
        float duration = getDoubleProductionDuration(GameConfigManager.getPowerUpsConfig());
        doubleStageTimer = new Timer(duration);
        doubleStageTimer.start();
    }

    @Override
    public void showWarehouseLevelUp() {
        wareHouse.showLevelUpEffect();
    }

    @Override
    public float getCoinCounterX() {
        return wareHouse.getEarnedCoinX();
    }

    @Override
    public void saveProgress() {
        // Before loadGameplay has built them, both are null and only the achievements are
        // updated.
        if (wareHouse != null && stageManager != null) {
            wareHouse.saveProgress();
            LevelUpManager.getInstance().saveProgress();
        }

        AchievementTracker.updateAll();
    }

    @Override
    public float getDoubleTruckDuration(JSONObject config) {
        // Reads doubleTruckCapacityTimer from the power-ups config. If the key is missing or not
        // numeric, JSONObject throws JSONException, and the duration falls back to 30 seconds.
        float configValue;

        try {
            configValue = (float) config.getDouble("doubleTruckCapacityTimer");
        } catch (JSONException e) {
            e.printStackTrace();
            configValue = 30;
        }

        return configValue;
    }

    @Override
    public void onWarehouseIdle() {
        wareHouse.onIdleHook();
    }

    @Override
    public void startDoubleTruck() {

        float duration = getDoubleTruckDuration(GameConfigManager.getPowerUpsConfig());
        doubleTruckTimer = new Timer(duration);
        doubleTruckTimer.start();
    }

    @Override
    public boolean isDoubleTruckActive() {
        return doubleTruckTimer.isActive();
    }


    @Override
    public void dismiss() {
        // Clears only a screen with ID 424; any other active screen stays.
        if (activeScreen != null && activeScreen.id == 424) {
            activeScreen = null;
        }
    }

    @Override
    public Screen getCurrentScreen() {
        return activeScreen;
    }

    @Override
    public int getPriority() {
        // Reports 10 while a screen with ID 424 is active and 9 otherwise.
        if (activeScreen != null && activeScreen.id == 424) {
            return 10;
        }

        return 9;
    }

    /**
     * Draws in painter's order, so each later layer covers the earlier ones: stages and warehouse,
     * floating text, buttons, level-up and tutorial overlays, then counters and boost times, the
     * pop-up layer, coins, effects, the rate-me pop-up and last the scroll indicator.
     */
    @Override
    public void render(PolygonSpriteBatch batch) {
        stageManager.paintStages(batch, Point.ZERO);

        wareHouse.paint(batch, Point.ZERO);

        messageQueue.draw(batch);

        // The ad button is drawn when Game.shouldShowLevelUpAd allows it, while updateGame updates
        // it when ads are not disabled.
        if (adButton != null && Game.shouldShowLevelUpAd()) {
            adButton.draw(batch);
        }

        luckyWheelButton.draw(batch);

        warehouseButton.draw(batch);

        truckButton.draw(batch);

        worldButton.draw(batch);

        achievementButton.draw(batch);

        LevelUpManager.getInstance().paint(batch);

        TutorialManager.getInstance().paint(batch);

        int achievementsCompleted = AchievementTracker.countUnlocked();
        if (achievementsCompleted > 0) {
            Game.buttonFont.drawString(batch, "" + achievementsCompleted, levelUpIconBone.getWorldX(), levelUpIconBone.getWorldY(), levelUpIconBone.getScaleX());
        }

        if (isDoubleProductionActive()) {
            // The cast applies before the multiplication, so fractions of a second are dropped:
            // 12.7 s left becomes 12 and then 12,000 ms.
            Game.blackFontLarge.drawString(batch, Time.formatTime((long) doubleStageTimer.getRemainingTime() * 1000L), warehouseFeverBone.getWorldX(), warehouseFeverBone.getWorldY(), warehouseFeverBone.getScaleX());
        }

        if (isDoubleTruckActive()) {
            Game.blackFontLarge.drawString(batch, Time.formatTime((long) doubleTruckTimer.getRemainingTime() * 1000L), truckFeverBone.getWorldX(), truckFeverBone.getWorldY(), truckFeverBone.getScaleX());
        }

        if (popUps.size() > 0) {
            // Dim the game behind the pop-up
            Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 150);
            BurstingConfettiGenerator.getInstance().render(batch);

            GamePlayPopUp popUp = (GamePlayPopUp) popUps.get(0);
            popUp.render(batch);
        }

        Iterator i = coins.listIterator();
        coins.beginBuffering();
        while (i.hasNext()) {
            ((GUICoins) i.next()).paint(batch, Point.ZERO);
        }
        coins.endBuffering();

        // Effects and coin bursts are painted only with no active screen; when paint calls render
        // under a ScreenNoInternet, they are left out.
        if (activeScreen == null) {
            VFXManager.getInstance().paint3(batch, Point.ZERO);

            BurstingCoinGenerator.getInstance().render(batch);
        }

        rateMePopUp.draw(batch);

        scrollPoint.paint(batch);
    }

    @Override
    public void removePopUp(GamePlayPopUp popUp) {
        popUps.remove(popUp);
    }

    @Override
    public void resetScroll() {
        // Before loadGameplay the manager is null and nothing happens.
        if (stageManager != null) {
            stageManager.resetScroll();
        }

    }

    @Override
    public void keyPressed(int x, int y) {

    }

    @Override
    public Bank getBank() {
        return bank;
    }

    @Override
    public void keyReleased(int i, int state) {

        // Key 172 runs initGameObjects whatever the flag; the other debug keys work only when
        // Game.cheatsEnabled is true.
        if (i == 172) {
            initGameObjects();
        }

        if (Game.cheatsEnabled) {
            if (i == 150) {
                // Adds exactly the next level's cost, so the next level-up becomes affordable.
                BigDouble newValue = LevelUpManager.getInstance().getNextLevelCost();
                bank.addIncome(newValue, null);
            }

            if (i == 151) {
                PopUpManager.getInstance().showLevelUp(bank, new BigDouble(100.0));
            }

            if (i == 152) {
                PopUpManager.getInstance().showTruckSelect(1);
            }

            if (i == 153) {
                PopUpManager.getInstance().showRewardWheel();
            }

            if (i == 154) {
                // Offers a comeback reward of 100 for 58 seconds, passing false where
                // checkOfflineEarnings passes true.
                PopUpManager.getInstance().showComeBackReward(bank, new BigDouble(100.0), 58L, 58L, false, this);
            }

            if (i == 155) {
                PopUpManager.getInstance().showGoldenEgg(true, true);
            }

            if (i == 156) {
                PopUpManager.getInstance().showGoldenEgg(true, false);
            }

            if (i == 157) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "coin", true);
            }

            if (i == 158) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "speedUp", true);
            }

            if (i == 159) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "coin", false);
            }

            if (i == 160) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "speedUp", false);
            }

            if (i == 161) {
                // Uses the first stage, so it needs the stages to be built.
                PopUpManager.getInstance().showDoubleProductionGift((StageAbstract) stageManager.stages.get(0));
            }

            if (i == 162) {
                PlayerWallet.addCurrency(50.0f, 0, null);
            }
        }
    }

    @Override
    public void deallocate() {
        // Frees the screens first, then the buttons, then the stage manager and the registered
        // statics. It then saves the boost timers last; the timer objects themselves are still in
        // place at that point.
        if (achievementsScreen != null) {
            achievementsScreen.deallocate();
        }
        achievementsScreen = null;

        if (activeScreen != null) {
            activeScreen.deallocate();
        }
        // activeScreen is static, so this clears it for every instance.
        activeScreen = null;

        if(loadingScreen != null){
            loadingScreen.deallocate();
        }
        loadingScreen = null;

        if (adButton != null) {
            adButton.deallocate();
        }

        adButton = null;

        if (luckyWheelButton != null) {
            luckyWheelButton.deallocate();
        }
        luckyWheelButton = null;

        if (warehouseButton != null) {
            warehouseButton.deallocate();
        }
        warehouseButton = null;

        if (truckButton != null) {
            truckButton.deallocate();
        }
        truckButton = null;


        if (worldButton != null) {
            worldButton.deallocate();
        }
        worldButton = null;

        if (achievementButton != null) {
            achievementButton.deallocate();
        }
        achievementButton = null;

        stageManager.deallocate();
        DeallocateStatic.deallocateAll();

        // An inactive timer is saved as 0, so the constructor builds it stopped and no boost
        // resumes.
        if (doubleStageTimer.isActive()) {
            GameStorageManager.setDoubleStageProductionRemainingTime(doubleStageTimer.getRemainingTime());
        } else {
            GameStorageManager.setDoubleStageProductionRemainingTime(0f);
        }

        if (doubleTruckTimer.isActive()) {
            GameStorageManager.setDoubleTruckCapacityRemainingTime(doubleTruckTimer.getRemainingTime());
        } else {
            GameStorageManager.setDoubleTruckCapacityRemainingTime(0f);
        }
    }

    @Override
    public void pointerMoved(int i, int i1) {

    }

    @Override
    public ArrayList getItems() {
        return popUps;
    }

    @Override
    public BigDouble getProductionRate() {
        // Returns zero before loadGameplay has built the stages.
        if (stageManager != null) {
            return stageManager.calculateProductionRate();
        }

        return new BigDouble(0.0);
    }

    @Override
    public void backPressed() {
        // With no screen active, the back key does nothing here.
        if (activeScreen != null) {
            activeScreen.onExit();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float x) {
        // A ScreenNoInternet does not replace the game picture. The game is rendered under it, and
        // its GUI is drawn by paintHUD.
        if (activeScreen != null && !(activeScreen instanceof ScreenNoInternet)) {
            activeScreen.paint(batch);
        } else {
            render(batch);
        }

        // addCoinsButton exists only when the flag was true in the constructor, so this check must
        // match that one.
        if (Game.cheatsEnabled) {
            addCoinsButton.draw(batch);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void queuePopUp(GamePlayPopUp popUp) {
        // Duplicates are dropped, so a pop-up queued twice is shown only once.
        if (!popUps.contains(popUp)) {
            popUps.add(popUp);
        }
    }

    @Override
    public void paintHUD(PolygonSpriteBatch batch) {
        // Draws the active screen's GUI layer, including screens that paint skips, such as
        // ScreenNoInternet.
        if (activeScreen != null) {
            activeScreen.paintGUI(batch);
        }

        if (Debug.debugMode) {
            nextLevelButton.draw(batch);
        }
    }

    @Override
    public void pause() {
        // The timestamp that checkOfflineEarnings uses after the next resume.
        lastUpdateTime = System.currentTimeMillis();

        // Needs initialized, because the notification text reads wareHouse, which is built in
        // loadGameplay.
        if (Game.shouldStopOnPauseNotificationScheduling && initialized) {
            scheduleNotification();
        }
    }

    @Override
    public void loadGameplay() {
        MusicManager.setPlaylist(new String[]{"audio/music/menuMusic/menuMusic.ogg", "audio/music/menuMusic/menuMusic7.ogg",
                "audio/music/menuMusic/menuMusic11.ogg", "audio/music/menuMusic/menuMusic2.ogg",
                "audio/music/menuMusic/menuMusic3.ogg", "audio/music/menuMusic/menuMusic8.ogg",
                "audio/music/menuMusic/menuMusic10.ogg", "audio/music/menuMusic/menuMusic9.ogg"});

        // An exception from ad setup is printed, and loading goes on without it.
        try {
            Game.initAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingScreen.setProgress(10);
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        instance = this;
        SoundManager.loadAnimalSounds();

        if (!Game.isRemoteConfigReady) {
            // Fixed five-second wait unless Game.isRemoteConfigReady is set.
            PlatformService.sleep(5000);
        }

        // Storage, config and achievements all load under the same key prefix, so their data
        // belongs to one world.
        GameStorageManager.loadWorld("restaurant_");
        GameConfigManager.loadConfig("restaurant_");
        AchievementTracker.init("restaurant_", this);
        // ID 423 is the value update checks to keep effects running behind this screen.
        achievementsScreen = new ScreenAchievements(423, this);

        loadingScreen.setProgress(10);
        loadingScreen.setProgress(20);
        BitmapCacher.loadStageBitmaps();
        loadingScreen.setProgress(45);
        BitmapCacher.loadCharacterBitmaps();
        loadingScreen.setProgress(50);
        BitmapCacher.loadGuiBitmaps();
        loadingScreen.setProgress(80);
        BitmapCacher.loadPopUpSkeletons();
        // Comes after the bitmap loads, since the warehouse and stages are built from loaded
        // assets.
        initGameObjects();
        loadingScreen.setProgress(95);

        // Needs the bank created by initGameObjects.
        rateMePopUp = new RateMePopUp(bank);
        GUICoins.initPool();
        messageQueue = new MessageQueue();
        loadingScreen.setProgress(100);

        paused = false;
        createButtons();
        // Set only after the buttons exist; resume and pause do nothing until then.
        initialized = true;

        // Reward for the time the game was closed, capped to the long idle limit
        long elapsedSeconds = GameStorageManager.getElapsedSeconds();
        // Pays only once elapsedSeconds reach productionBoostSeconds, capped at
        // longIdleCapSeconds. For example, with a cap of 28,800 and 100,000 seconds elapsed,
        // earnings cover 28,800 seconds, and the pop-up also gets the full 100,000.
        if (elapsedSeconds >= GameStorageManager.productionBoostSeconds) {
            long cappedSeconds = GameStorageManager.longIdleCapSeconds;
            if (elapsedSeconds <= cappedSeconds) {
                cappedSeconds = elapsedSeconds;
            }
            BigDouble newValue = wareHouse.calculateOfflineEarnings(cappedSeconds, this);
            if (!BigDouble.isNaN(newValue) && !BigDouble.isInfinite(newValue)) {
                PopUpManager.getInstance().showComeBackReward(bank, newValue, cappedSeconds, elapsedSeconds, false, this);
            }
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        // A drag goes to the active screen and stops there; otherwise it moves the scroll unless
        // paused.
        if (activeScreen != null) {
            activeScreen.pointerDragged(id, x, y);
            return;
        }

        if (paused) {
            return;
        }

        scrollPoint.pointerDragged(id, x, y);
    }

    @Override
    public void setSpeed(int speed) {
        // Any speed other than 1 pauses the level-up timers and puts the fever button in state 1;
        // speed 1 resets the timers and uses state 3. It needs wareHouse to exist.
        if (speed != 1) {
            LevelUpManager.getInstance().pauseTimers();
            wareHouse.feverButton.setState(1);
        } else {
            LevelUpManager.getInstance().resetTimers();
            wareHouse.feverButton.setState(3);
        }

        viewState = speed;
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // An active screen takes every press, and nothing below it sees one.
        if (activeScreen != null) {
            activeScreen.pointerPressed(id, x, y);
            return;
        }

        if (Game.cheatsEnabled) {
            // Unlike the layers below, the cheat button does not stop the press, so the same touch
            // can go on to reach the game.
            if (addCoinsButton.containsPoint(x, y)) {
                BigDouble newValue = LevelUpManager.getInstance().getNextLevelCost();
                bank.addIncome(newValue, null);
            }
        }

        // A press taken by the rate-me pop-up goes no further.
        boolean pause = rateMePopUp.onInput(x, y);
        if (pause) {
            return;
        }

        // While any pop-up is queued, only the front one gets the press, and the game below gets
        // none.
        if (popUps.size() > 0) {
            GamePlayPopUp p = (GamePlayPopUp) popUps.get(0);
            p.onTouch(x, y);
            return;
        }

        // The warehouse and LevelUpManager see every press that gets this far, before the viewTop
        // check.
        wareHouse.pointerPressed(x, y);

        LevelUpManager.getInstance().setPosition(x, y);

        // Presses above StageManager.viewTop never reach the stages or start a scroll.
        if (y < StageManager.viewTop) {
            return;
        }

        // A press taken by a stage does not start a scroll drag.
        boolean touched = stageManager.dispatchPress(x, y);

        if (touched) {
            return;
        }

        scrollPoint.pointerPressed(id, x, y);
    }

    @Override
    public float getGemCounterY() {
        return wareHouse.gemsBone.getWorldY();
    }


    @Override
    public void pointerReleased(int id, int x, int y) {
        if (activeScreen != null) {
            activeScreen.pointerReleased(id, x, y);
            return;
        }

        if (rateMePopUp.onTouchReleased(x, y)) {
            return;
        }

        // The scroll point is released first, so its drag distance is final when the tap test
        // below runs.
        scrollPoint.pointerReleased(id, x, y);
        // A drag longer than this is a scroll, not a tap
        if (scrollPoint.getDragDistance() > 10) {
            return;
        }

        if (Debug.debugMode) {
            if (nextLevelButton.containsPoint(x, y)) {
                LevelUpManager.getInstance().resetCurrency();
            }
        }

        // With a pop-up queued, releases do not reach the warehouse, buttons or stages.
        if (popUps.size() > 0) {
            return;
        }

        if (wareHouse != null) {
            wareHouse.handleBoxClick(x, y);
        }

        if (adButton != null && Game.shouldShowLevelUpAd()) {
            adButton.containsPoint(x, y);
        }
        worldButton.containsPoint(x, y);
        luckyWheelButton.containsPoint(x, y);
        warehouseButton.containsPoint(x, y);
        truckButton.containsPoint(x, y);

        achievementButton.containsPoint(x, y);

        stageManager.dispatchRelease(x, y);
    }

    /**
     * The coin generator can return null, and then nothing is added. The same applies in
     * addGemEmitter and the other addCoinEmitter.
     */
    @Override
    public void addCoinEmitter(float x, float y, float scale) {
        GUICoins coin = GUICoins.generateCoin(x, y, scale);
        if (coin != null) {
            coins.add(coin);
        }
    }

    @Override
    public void addGemEmitter(float x, float y) {
        // Gems always use a fixed scale of 0.3.
        GUICoins coin = GUICoins.generateGems(x, y, 0.3f);
        if (coin != null) {
            coins.add(coin);
        }
    }

    /**
     * A pending reward request clears its flag and skips this tick's offline check. Otherwise the
     * flag makes the next frame run it.
     */
    @Override
    public void resume() {
        if (!initialized) {
            return;
        }

        if (Game.isRewardRequested) {
            Game.isRewardRequested = false;
            return;
        }

        pendingOfflineCheck = true;
    }

    @Override
    public float getDoubleProductionDuration(JSONObject config) {
        float configValue;

        try {
            // Reads doubleStageProductionTimer the same way, with the same 30-second fallback when
            // JSONObject throws.
            configValue = (float) config.getDouble("doubleStageProductionTimer");
        } catch (JSONException e) {
            e.printStackTrace();
            configValue = 30;
        }

        return configValue;

    }

    @Override
    public void setCurrentScreen(Screen screen) {
        // Passing null clears the screen without calling onPause, unlike dismissScreen.
        activeScreen = screen;

        if (activeScreen != null) {
            activeScreen.onEnter();
        }
    }

    /**
     * Goes through the static instance and does nothing before loadGameplay has set it and built
     * the warehouse.
     */
    @Override
    public void setVariant(int variant) {
        if (instance != null && instance.wareHouse != null) {
            instance.wareHouse.initTruckAnimations(variant);
        }
    }

    @Override
    public float getGemCounterX() {
        return wareHouse.gemsBone.getWorldX();
    }

    @Override
    public void addCoinEmitter(float x, float y) {
        GUICoins coin = GUICoins.generateCoin(x, y, 0.3f);
        if (coin != null) {
            coins.add(coin);
        }
    }

    @Override
    public void update() {
        // With no screen, the game and both bursting generators run. The achievements screen (ID
        // 423) keeps the effects and generators running behind it but stops the game. Any other
        // screen runs alone.
        if (activeScreen == null) {
            updateGame();

            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();
        } else if (activeScreen.id == 423) {

            VFXManager.getInstance().updateAll();
            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();

            activeScreen.update();
        } else {
            activeScreen.update();
        }

        // Runs after whichever branch ran above, even while a screen is active, and clears the
        // flag so the check happens once per resume.
        if (pendingOfflineCheck) {
            checkOfflineEarnings();
            pendingOfflineCheck = false;
        }
    }

    @Override
    public float getCoinCounterY() {
        return wareHouse.getEarnedCoinY();
    }

    @Override
    public void onEvent(int i, String s) {

    }

    @Override
    public void addFloatingText(String text, float x, float y, int r, int g, int b, float scale) {
        messageQueue.add(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale);
    }

    @Override
    public void animationEventOfSkeleton(int skilledId, float trackIndex, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int skeletonId, int animationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int statedID) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] results) {
        // Forwards the result to LevelUpManager only while a screen is active, and drops it
        // otherwise.
        if (activeScreen != null) {
            LevelUpManager.getInstance().onActivityResult(requestCode, resultCode, results);
        }
    }
}
