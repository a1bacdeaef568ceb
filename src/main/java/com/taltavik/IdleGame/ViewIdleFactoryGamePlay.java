/*
 * Runs the factory idle-game view, from loading through play to teardown. The constructor shows a
 * loading screen and restores the two power-up timers. loadGameplay then loads assets and config
 * and builds the bank, warehouse, stages, popups, message queue and buttons, and credits offline
 * earnings. Each frame, update, paint and pointer input go to activeScreen while one is set;
 * otherwise updateGameplay and render drive the stages, the warehouse, the buttons pinned to
 * warehouse bones, the front popup and the coins. pause stamps resumeTime, and resume sets
 * pendingOfflineCheck so the next update calls checkOfflineEarnings. deallocate stores what is
 * left on each timer for the next session.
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
import com.taltavik.IdleGame.stage.factory.FactoryWarehouse;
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
 * Acts as the listener for its own buttons' clicks and skeleton events, and provides the IViewIdle
 * operations that popups and managers call back into.
 */
public class ViewIdleFactoryGamePlay extends GameView implements AnimationEventListener, GUIObjectEventListener, IViewIdle {

    /**
     * Wall-clock time of the last recording restart; updateGameplay restarts the recording once
     * recordingIntervalSeconds have passed since this value.
     */
    public static long lastRecordTime;
    /**
     * Static. While non-null it takes update, paint and pointer input in place of gameplay. Ids
     * 423 (achievement screen) and 424 get special handling in update, dismiss and getPriority.
     */
    public static Screen activeScreen;
    /**
     * Set in loadGameplay; setVariant reaches the warehouse through this reference, not through
     * this object.
     */
    public static ViewIdleFactoryGamePlay instance;

    /**
     * Drag-driven scroll state; updateScrollPoint pushes its position into stageManager.scroll
     * every gameplay frame.
     */
    public final SmoothScrollingPoint scrollPoint;
    public final GUIObject nextLevelButton;
    /**
     * Bone in warehouseButton's skeleton where render draws the remaining double-production time;
     * truckFeverBone plays the same role for the truck timer.
     */
    public Bone feverBone;
    public Bone truckFeverBone;
    public Bone achievementIconBone;
    /**
     * Milliseconds stamped by pause with System.currentTimeMillis; checkOfflineEarnings measures
     * time away against it on the same clock.
     */
    public long resumeTime;
    /**
     * Set by resume and consumed once by update, which runs checkOfflineEarnings and clears it.
     */
    public boolean pendingOfflineCheck;
    /**
     * Game speed, starting at 1; written by setSpeed and returned by getGameSpeed.
     */
    public int viewState = 1;
    public WareHouse warehouse;
    public StageManager stageManager;
    public MessageQueue messageQueue;
    public boolean paused;
    /**
     * Popup queue. Only index 0 is updated, drawn and given touches, and queuePopUp keeps out
     * duplicates.
     */
    public ArrayList popUps;
    /**
     * Live GUICoins; updateGameplay drops each coin once shouldRemove reports true.
     */
    public LinkedList coins;
    /**
     * Becomes true at the end of loadGameplay; pause and resume do nothing until then.
     */
    public boolean initialized;
    public RateMePopUp rateMePopUp;
    public Timer doubleStageTimer;
    public Timer doubleTruckTimer;
    public ScreenLoadingIdleFarm loadingScreen;
    public GUIObjectAnimated removeAdsButton;
    public GUIObjectAnimated luckyWheelButton;
    public GUIObjectAnimated warehouseButton;
    public GUIObjectAnimated truckButton;
    public GUIObjectAnimated worldButton;
    public GUIObjectAnimated achievementButton;
    public Screen achievementScreen;
    public Bank bank;
    public GUIObject addCoinsButton;


    /**
     * Builds only the loading screen, timers and debug buttons; the world, bank and managers are
     * created later in loadGameplay, so most fields stay null until that has run.
     */
    public ViewIdleFactoryGamePlay() {
        super("Factory");
        // Sized to its text plus 10 px padding on each axis; only drawn and tested when
        // Debug.debugMode is on.
        ListsToDisposeLists.setEnabledInternal(true);
        id = 601;
        initLoadingScreen();
        lastRecordTime = PlatformService.currentTimeMillis();
        GameplayRecorderHandler.startRecording(false);
        nextLevelButton = GUIObject.fromText(567, "NEXT LEVEL", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.15f), (int) (Bitmap.defaultFont.getStringWidth("NEXT LEVEL") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));

        // A positive stored remaining time means a double-truck boost was running when the last
        // session was deallocated, so it resumes with that time. Otherwise a 30-second timer is
        // created but not started.
        if (GameStorageManager.getDoubleTruckCapacityRemainingTime() > 0) {
            doubleTruckTimer = new Timer(GameStorageManager.getDoubleTruckCapacityRemainingTime());
            doubleTruckTimer.start();
        } else {
            doubleTruckTimer = new Timer(30.0f);
        }

        // Same restore rule as the truck timer, for the double stage production boost.
        if (GameStorageManager.getDoubleStageProductionRemainingTime() > 0) {
            doubleStageTimer = new Timer(GameStorageManager.getDoubleStageProductionRemainingTime());
            doubleStageTimer.start();
        } else {
            doubleStageTimer = new Timer(30.0f);
        }

        scrollPoint = new SmoothScrollingPoint();

        // Only created when cheats are on; paint and pointerPressed touch it only under the same
        // flag, so it may stay null otherwise.
        if (Game.cheatsEnabled) {
            addCoinsButton = GUIObject.fromTextScaled(1, "ADD COINS", 200, 100, 200, 100, 1.0f);
        }
    }


    /**
     * Order matters here: the bank must exist before the level-up manager and warehouse get it,
     * and the stage manager takes both bank and warehouse. Also reached from keyReleased with key
     * 172, which replaces all of these objects.
     */
    private void setupGameplay() {
        LevelUpManager.create("", this);
        bank = new Bank();
        LevelUpManager.getInstance().setBank(bank);
        BitmapCacher.loadVfxBitmaps(false);
        BitmapCacher.loadWarningAndGuiResources();
        BitmapCacher.loadMatBitmaps();
        VFX.initVFXPool();
        warehouse = new FactoryWarehouse(bank, this);
        // Centers the warehouse horizontally and places its center half its collision height down
        // from GameGDX.offsetX.
        warehouse.moveTo(GameManager.screenWidth / 2.0f, warehouse.collision.getHeight() / 2.0f + GameGDX.offsetX);

        popUps = new ArrayList();
        stageManager = new StageManager(bank, warehouse);
        stageManager.rebuildStages();
        coins = new LinkedList();
    }

    private void scheduleNotification() {
        // The earlier notification under the same code is cancelled first, so only one stays
        // scheduled.
        NotificationManager.cancelNotification(Game.defaultCode);
        // Hours to milliseconds, e.g. 2 h becomes 7,200,000 ms and 7200 s. The seconds value is
        // capped at longIdleCapSeconds and only feeds the earnings figure shown in the text.
        long rewardNotificationTime = Game.rewardNotificationTime * 3600000L;
        long earningsTime = rewardNotificationTime / 1000L;
        if (earningsTime > GameStorageManager.longIdleCapSeconds) {
            earningsTime = GameStorageManager.longIdleCapSeconds;
        }
        // Random value above 50 picks the first wording, anything else the second.
        int random = PlatformService.randomInt(0, 100);
        String moneyString = "" + NumberUtils.formatDefault(warehouse.calculateOfflineEarningsFromView(earningsTime));
        if (random > 50) {
            NotificationManager.scheduleNotification(Game.defaultCode, rewardNotificationTime, "Idle Farming Tycoon", moneyString + " cash is waiting for you, come now and collect", true);
        } else {
            NotificationManager.scheduleNotification(Game.defaultCode, rewardNotificationTime, "Idle Farming Tycoon", "You have collected " + moneyString + " cash, click now to collect", true);

        }
    }

    private void initLoadingScreen() {
        // Sets both fields, so update and paint go to the loading screen until dismissScreen
        // clears activeScreen.
        activeScreen = loadingScreen = new ScreenLoadingIdleFarm(400, this);
        loadingScreen.setView(this);
        activeScreen.onEnter();
    }

    private void updateCamera() {
        // Limits are left alone during a drag so they cannot shift under the finger. Otherwise the
        // content height is the sum of all stage heights, e.g. three stages of 400 give 1200.
        if (!scrollPoint.isDragging()) {
            float cumulativeHeight = 0.0f;
            for (int i = 0; i < stageManager.stages.size(); i++) {
                StageAbstract stage = (StageAbstract) stageManager.stages.get(i);
                cumulativeHeight += stage.getCollisionHeight();
            }
            scrollPoint.setLimits(StageManager.viewTop, GameManager.screenHeight - GameGDX.offsetX, cumulativeHeight, false, false);
        }
    }

    /**
     * The per-frame gameplay step, run by update only while activeScreen is null; it assumes
     * loadGameplay has built every object it touches.
     */
    private void updateGameplay() {
        // Rolls the recording over once the interval has passed, e.g. an interval of 60 restarts
        // it 60,000 ms after lastRecordTime.
        if (PlatformService.currentTimeMillis() > lastRecordTime + GameplayRecorderHandler.recordingIntervalSeconds * 1000L) {
            GameplayRecorderHandler.stopRecording(GameplayRecorderHandler.GameplayState.LevelClear);
            GameplayRecorderHandler.startRecording(false);
            lastRecordTime = PlatformService.currentTimeMillis();
        }
        rateMePopUp.cancelTimer();
        messageQueue.update();

        // Stages are scrolled before they update, and camera limits are recomputed after stages
        // and warehouse have updated, so the limits use this frame's heights.
        updateScrollPoint();
        stageManager.updateStages();
        warehouse.update();
        updateCamera();

        LevelUpManager.getInstance().updateLevelUp();

        // Only the front popup advances; the others wait until it is removed with removePopUp.
        if (popUps.size() > 0) {
            GamePlayPopUp currentPopUp = (GamePlayPopUp) popUps.get(0);
            currentPopUp.update();
        }

        PopUpManager.getInstance().updateCooldownTimer();

        // Iteration is wrapped in beginBuffering and endBuffering on the coin list; finished coins
        // are removed through the iterator and the rest are updated.
        Iterator i = coins.listIterator();
        coins.beginBuffering();
        while (i.hasNext()) {
            GUICoins coin = (GUICoins) i.next();
            if (coin.shouldRemove()) {
                i.remove();
                continue;
            }
            coin.update();
        }
        coins.endBuffering();

        // Buttons follow warehouse bones every frame, copying the bone's world position and its X
        // scale onto the skeleton's root bone.
        if (removeAdsButton != null && !Game.adsDisabled) {
            removeAdsButton.setPosition(warehouse.removedAdBone.getWorldX(), warehouse.removedAdBone.getWorldY());
            removeAdsButton.skeleton.skeleton.getRootBone().setScale(warehouse.removedAdBone.getScaleX());
            removeAdsButton.update();
        }

        //world button
        worldButton.update();
        worldButton.setPosition(warehouse.worldBone.getWorldX(), warehouse.worldBone.getWorldY());

        //achievement button
        achievementButton.update();
        achievementButton.setPosition(warehouse.achievementBone.getWorldX(), warehouse.achievementBone.getWorldY());

        luckyWheelButton.setPosition(warehouse.luckyWheelBone.getWorldX(), warehouse.luckyWheelBone.getWorldY());
        luckyWheelButton.skeleton.skeleton.getRootBone().setScale(warehouse.luckyWheelBone.getScaleX());
        luckyWheelButton.update();

        // State 3 maps to the "Active" animation in the state arrays from createButtons. The state
        // changes only on a transition, so the loop is not restarted every frame.
        if (isDoubleProductionActive()) {
            if (warehouseButton.getState() != 3)
                warehouseButton.setStateLooping(3, true);
        } else {
            if (warehouseButton.getState() == 3)
                warehouseButton.setStateLooping(1, true);
        }

        warehouseButton.setPosition(warehouse.warehouseProductionBone.getWorldX(), warehouse.warehouseProductionBone.getWorldY());
        warehouseButton.skeleton.skeleton.getRootBone().setScale(warehouse.warehouseProductionBone.getScaleX());
        warehouseButton.update();

        if (isDoubleTruckActive()) {
            if (truckButton.getState() != 3)
                truckButton.setStateLooping(3, true);
        } else {
            if (truckButton.getState() == 3)
                truckButton.setStateLooping(1, true);
        }

        truckButton.setPosition(warehouse.truckProductionBone.getWorldX(), warehouse.truckProductionBone.getWorldY());
        truckButton.skeleton.skeleton.getRootBone().setScale(warehouse.truckProductionBone.getScaleX());
        truckButton.update();

        TutorialManager.getInstance().update();

        VFXManager.getInstance().updateAll();

        // When update reports true the timer is stopped, so isDoubleProductionActive turns false
        // from the next check on.
        if (doubleStageTimer.update()) {
            doubleStageTimer.stop();
        }
        if (doubleTruckTimer.update()) {
            doubleTruckTimer.stop();
        }

        // Shows the icon attachment while at least one achievement is unlocked and clears it with
        // a null attachment otherwise; render writes the count on the same bone.
        int achievementsReady = AchievementTracker.countUnlocked();
        if (achievementsReady > 0) {
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", "levelUpIcon");
        } else
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", null);
    }

    /**
     * Measures time since pause stamped resumeTime, in whole seconds, e.g. 1000000 ms to
     * 1125000 ms gives 125 s. A non-positive value means the clock did not move forward and is
     * ignored.
     */
    private void checkOfflineEarnings() {
        long now = System.currentTimeMillis();
        long offlineTime = (now - resumeTime) / 1000;
        //constraints for minimum limit of time and maximum limit of time for which offline earnings should be processed
        if (offlineTime > 0 && offlineTime >= GameStorageManager.shortIdleCapSeconds) {
            long offlineEarningsTime = (offlineTime > GameStorageManager.mediumIdleCapSeconds) ? GameStorageManager.mediumIdleCapSeconds : offlineTime;
            BigDouble offlineEarnings = warehouse.calculateOfflineEarnings(offlineEarningsTime, this);

            // A BigDouble whose mantissa and exponent are both zero counts as no earnings, and
            // then no popup is shown. The true flag marks this as the resume path.
            if (!BigDouble.isMantissaZero(offlineEarnings) || !BigDouble.isExponentZero(offlineEarnings)) {
                PopUpManager.getInstance().showComeBackReward(bank, offlineEarnings, offlineEarningsTime, offlineTime, true, this);
            }
        }
    }

    @Override
    public int getGameSpeed() {
        return viewState;
    }

    @Override
    public boolean onGUIObjectExited(GUIObject obj) {
        return false;
    }

    /**
     * Each button gets its own SpineSkeleton built from the shared gameplayButtonsSkeleton. State
     * arrays hold normal, normal, pressed and active animation names for states 0 to 3. Ids 123 to
     * 128 are matched by onGUIObjectClicked, and the positions given here are overwritten by
     * warehouse bones in updateGameplay.
     */
    public void createButtons() {
        String removeAdState[] = {"removedAd", "removedAd", "removedAdPreassed", "removedAdPreassed"};
        removeAdsButton = GUIObjectAnimated.createFromSkeleton(123, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.150f, GameManager.screenHeight * 0.100f, removeAdState, this);
        //removed ad button

        String luckyWheelState[] = {"luckyWheel", "luckyWheel", "luckyWheelPreassed", "luckyWheelPreassed"};
        luckyWheelButton = GUIObjectAnimated.createFromSkeleton(124, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.150f, GameManager.screenHeight * 0.100f, luckyWheelState, this);

        String warehouseState[] = {"warehouseOverallProduction", "warehouseOverallProduction", "warehouseOverallProductionPreassed", "warehouseOverallProductionActive"};
        warehouseButton = GUIObjectAnimated.createFromSkeleton(125, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.150f, GameManager.screenHeight * 0.200f, warehouseState, this);
        // Looked up once here; render reads its world position and scale to place the countdown
        // text.
        feverBone = warehouseButton.skeleton.skeleton.findBone("feverTime");

        String truckState[] = {"truckOverallProduction", "truckOverallProduction", "truckOverallProductionPreassed", "truckOverallProductionActive"};
        truckButton = GUIObjectAnimated.createFromSkeleton(126, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.150f, GameManager.screenHeight * 0.200f, truckState, this);
        truckFeverBone = truckButton.skeleton.skeleton.findBone("feverTime");

        String worldState[] = {"world", "world", "worldPreassed", "worldPreassed"};
        worldButton = GUIObjectAnimated.createFromSkeleton(127, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.150f, GameManager.screenHeight * 0.300f, worldState, this);


        String achievementState[] = {"achievement", "achievement", "achievementPreassed", "achievementPreassed"};
        achievementButton = GUIObjectAnimated.createFromSkeleton(128, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.150f, GameManager.screenHeight * 0.300f, achievementState, this);
        // Anchor for the unlocked-achievement count drawn in render.
        achievementIconBone = achievementButton.skeleton.skeleton.findBone("levelUpIcon");
    }

    /**
     * Pauses the loading screen and clears activeScreen so update and paint switch to
     * gameplay.
     */
    @Override
    public void dismissScreen() {
        if (activeScreen != null) {
            activeScreen.onPause();
        }
        activeScreen = null;
    }

    public void updateScrollPoint() {
        // While paused, neither the scroll point nor the stage offsets advance.
        if (paused)
            return;
        scrollPoint.update();
        stageManager.scroll(scrollPoint.getPosition());
    }

    @Override
    public void addStageFloatingText(String text, float x, float y, int r, int g, int b, float scale, StageAbstract stage) {
        // Floating text with lifetime 1000 and velocity (0, -1.5), attached to the given stage;
        // addFloatingText is the same without a stage.
        messageQueue.addWithStage(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale, stage);
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject obj) {
        // Buttons are told apart by id. The world button switches the game view state to 602. The
        // achievement button makes the achievement screen (id 423) active. The two production
        // buttons open the same offer with arguments 4 and 3. Always returns false.
        if (obj.getId() == worldButton.getId()) {
            Game.updateViewState(602);
        } else if (obj.getId() == achievementButton.getId()) {
            activeScreen = achievementScreen;
            activeScreen.onEnter();
        } else if (obj.getId() == removeAdsButton.getId()) {
            PopUpManager.getInstance().showRemoveAds();
        } else if (obj.getId() == luckyWheelButton.getId()) {
            PopUpManager.getInstance().showRewardWheel();
        } else if (obj.getId() == warehouseButton.getId()) {
            PopUpManager.getInstance().showDoubleOverAllProduction(4);
        } else if (obj.getId() == truckButton.getId()) {
            PopUpManager.getInstance().showDoubleOverAllProduction(3);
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
        // A fresh timer replaces the old one, so starting again while active restarts the full
        // configured duration.
        float timerValue = getDoubleProductionDuration(GameConfigManager.getPowerUpsConfig());
        doubleStageTimer = new Timer(timerValue);
        doubleStageTimer.start();
    }

    @Override
    public void showWarehouseLevelUp() {
        warehouse.onDestroy();
    }

    @Override
    public float getCoinCounterX() {
        return warehouse.getEarnedCoinX();
    }

    @Override
    public void saveProgress() {
        // The warehouse and level-up data are saved only once gameplay is built; achievements are
        // updated either way.
        if (warehouse != null && stageManager != null) {
            warehouse.saveProgress();
            LevelUpManager.getInstance().saveProgress();
        }
        AchievementTracker.updateAll();
    }

    @Override
    public float getDoubleTruckDuration(JSONObject configObj) {
        float time;
        try {
            // Reads "doubleTruckCapacityTimer" from the power-ups config and falls back to 30 when
            // the key is missing or not a number, matching the constructor's default.
            time = (float) configObj.getDouble("doubleTruckCapacityTimer");
        } catch (JSONException e) {
            e.printStackTrace();
            time = 30;
        }
        return time;
    }

    @Override
    public void onWarehouseIdle() {
        warehouse.onIdleHook();
    }

    @Override
    public void startDoubleTruck() {
        float timerValue = getDoubleTruckDuration(GameConfigManager.getPowerUpsConfig());
        doubleTruckTimer = new Timer(timerValue);
        doubleTruckTimer.start();
    }

    @Override
    public boolean isDoubleTruckActive() {
        return doubleTruckTimer.isActive();
    }

    @Override
    public void dismiss() {
        // Clears only screen 424; any other active screen stays.
        if (activeScreen != null && activeScreen.id == 424)
            activeScreen = null;
    }

    @Override
    public Screen getCurrentScreen() {
        return activeScreen;
    }

    @Override
    public int getPriority() {
        // Reports priority 10 while screen 424 is showing and 9 otherwise.
        if (activeScreen != null && activeScreen.id == 424)
            return 10;
        else
            return 9;
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Painted back to front: stages, warehouse, floating text, buttons, level-up and tutorial
        // layers, counters, then the popup overlay, coins, effects, rate-me popup and scroll
        // indicator.
        stageManager.paintStages(spriteBatch, Point.ZERO);
        warehouse.paint(spriteBatch, Point.ZERO);
        messageQueue.draw(spriteBatch);

        if (removeAdsButton != null && Game.shouldShowLevelUpAd())
            removeAdsButton.draw(spriteBatch);

        luckyWheelButton.draw(spriteBatch);
        warehouseButton.draw(spriteBatch);
        truckButton.draw(spriteBatch);
        worldButton.draw(spriteBatch);
        achievementButton.draw(spriteBatch);

        LevelUpManager.getInstance().paint(spriteBatch);
        TutorialManager.getInstance().paint(spriteBatch);
        int achievementsPending = AchievementTracker.countUnlocked();
        if (achievementsPending > 0) {
            Game.buttonFont.drawString(spriteBatch, "" + achievementsPending, achievementIconBone.getWorldX(), achievementIconBone.getWorldY(), achievementIconBone.getScaleX());
        }
        if (isDoubleProductionActive()) {
            // The remaining time is cast to long before scaling, so fractions drop, e.g. 12.7
            // becomes 12 and then 12,000 ms.
            String time = Time.formatTime((long) doubleStageTimer.getRemainingTime() * 1000L);
            Game.blackFontLarge.drawString(spriteBatch, time, feverBone.getWorldX(), feverBone.getWorldY(), feverBone.getScaleX());
        }
        if (isDoubleTruckActive()) {
            String time = Time.formatTime((long) doubleTruckTimer.getRemainingTime() * 1000L);
            Game.blackFontLarge.drawString(spriteBatch, time, truckFeverBone.getWorldX(), truckFeverBone.getWorldY(), truckFeverBone.getScaleX());
        }
        if (popUps.size() > 0) {
            // The dimming rectangle starts 20% off each edge and spans 140% of the screen so it
            // covers the whole view. Alpha is 150 out of 255, with confetti and the front popup
            // drawn over it.
            Bitmap.fillRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 150);
            BurstingConfettiGenerator.getInstance().render(spriteBatch);
            GamePlayPopUp currentPopUp = (GamePlayPopUp) popUps.get(0);

            currentPopUp.render(spriteBatch);
        }

        Iterator i = coins.listIterator();
        coins.beginBuffering();
        while (i.hasNext()) {
            GUICoins coin = (GUICoins) i.next();
            coin.paint(spriteBatch, Point.ZERO);
        }
        coins.endBuffering();

        // Effect particles and coin bursts are drawn here only in plain gameplay.
        if (activeScreen == null) {
            VFXManager.getInstance().paint3(spriteBatch, Point.ZERO);
            BurstingCoinGenerator.getInstance().render(spriteBatch);
        }
        rateMePopUp.draw(spriteBatch);
        scrollPoint.paint(spriteBatch);
    }

    @Override
    public void removePopUp(GamePlayPopUp popUp) {
        popUps.remove(popUp);
    }

    @Override
    public void resetScroll() {
        // Does nothing before loadGameplay has built the stage manager.
        if (stageManager != null)
            stageManager.resetScroll();
    }

    @Override
    public void keyPressed(int keyCode, int x) {
    }

    @Override
    public Bank getBank() {
        return bank;
    }

    @Override
    public void keyReleased(int keyCode, int x) {
        // Key 172 calls setupGameplay again, replacing bank, warehouse and stages.
        if (keyCode == 172) {
            setupGameplay();
        }
        // cheat key: credits the value of the previous stage
        if (Game.cheatsEnabled && keyCode == 150) {
            // Credits the cost of the stage just below StageManager.cursor.
            BigDouble money = StageAbstract.computeStageCost(StageManager.cursor - 1);
            bank.addIncome(money, null);
        }
    }

    @Override
    public void deallocate() {
        // Screens and buttons are released only if present. stageManager is used without a check,
        // so this needs loadGameplay to have run.
        if (achievementScreen != null) {
            achievementScreen.deallocate();
        }
        achievementScreen = null;
        if (activeScreen != null) {
            activeScreen.deallocate();
        }
        activeScreen = null;
        if (loadingScreen != null) {
            loadingScreen.deallocate();
        }
        loadingScreen = null;
        if (removeAdsButton != null) {
            removeAdsButton.deallocate();
        }
        removeAdsButton = null;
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
        // Stores the remaining boost time so the next constructor restarts the timer; 0 makes it
        // create an idle 30-second timer instead.
        if (doubleStageTimer.isActive()) {
            GameStorageManager.setDoubleStageProductionRemainingTime(doubleStageTimer.getRemainingTime());
        } else {
            GameStorageManager.setDoubleStageProductionRemainingTime(0);
        }
        if (doubleTruckTimer.isActive()) {
            GameStorageManager.setDoubleTruckCapacityRemainingTime(doubleTruckTimer.getRemainingTime());
        } else {
            GameStorageManager.setDoubleTruckCapacityRemainingTime(0);
        }
    }

    @Override
    public void pointerMoved(int keyCode, int x) {
    }

    @Override
    public ArrayList getItems() {
        return popUps;
    }

    @Override
    public BigDouble getProductionRate() {
        // Reports zero production before the stage manager exists.
        if (stageManager != null)
            return stageManager.calculateProductionRate();
        else
            return new BigDouble(0.0);
    }

    @Override
    public void backPressed() {
        // Forwards back only to an active screen; in plain gameplay it does nothing.
        if (activeScreen != null) {
            activeScreen.onExit();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float threadAlpha) {
        // ScreenNoInternet is the one active screen that does not replace the gameplay drawing:
        // render still runs, and its GUI layer comes from paintHUD.
        if (activeScreen != null && !(activeScreen instanceof ScreenNoInternet)) {
            activeScreen.paint(spriteBatch);
        } else {
            render(spriteBatch);
        }
        if (Game.cheatsEnabled) {
            addCoinsButton.draw(spriteBatch);
        }
    }

    @Override
    public void paint3D(ModelBatch model3dBatch) {
    }

    @Override
    public void queuePopUp(GamePlayPopUp popUp) {
        // Queued popups are shown one at a time in insertion order; adding one already queued has
        // no effect.
        if (!popUps.contains(popUp)) {
            popUps.add(popUp);
        }
    }

    @Override
    public void paintHUD(PolygonSpriteBatch polySpriteBatch) {
        // Draws the active screen's GUI layer on the HUD batch, plus the debug next-level button
        // when debug mode is on.
        if (activeScreen != null) {
            activeScreen.paintGUI(polySpriteBatch);
        }
        if (Debug.debugMode) {
            nextLevelButton.draw(polySpriteBatch);
        }
    }

    @Override
    public void pause() {
        // Stamps the pause moment for checkOfflineEarnings. The notification needs the warehouse
        // to estimate earnings, hence the initialized check.
        resumeTime = System.currentTimeMillis();
        if (Game.shouldStopOnPauseNotificationScheduling && initialized)
            scheduleNotification();
    }

    @Override
    public void loadGameplay() {
        String[] menuTheme = new String[]{"audio/music/menuMusic/menuMusic.ogg", "audio/music/menuMusic/menuMusic7.ogg", "audio/music/menuMusic/menuMusic11.ogg", "audio/music/menuMusic/menuMusic2.ogg", "audio/music/menuMusic/menuMusic3.ogg", "audio/music/menuMusic/menuMusic8.ogg", "audio/music/menuMusic/menuMusic10.ogg", "audio/music/menuMusic/menuMusic9.ogg"};
        MusicManager.startPlaylist(menuTheme);
        // Ad setup failures are printed and ignored so loading continues.
        try {
            Game.initAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingScreen.setProgress(10);
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        // Published before the world and warehouse exist; setVariant checks for a null warehouse
        // for that reason.
        instance = this;

        SoundManager.loadAnimalSounds();

        // Blocks this thread once for 5000 ms when remote config is not ready, without checking
        // again afterwards.
        if (!Game.isRemoteConfigReady)
            PlatformService.sleep(5000);
        // World data, config and achievements are all loaded under the "factory_" prefix before
        // any gameplay object is built.
        GameStorageManager.loadWorld("factory_");
        GameConfigManager.loadConfig("factory_");
        AchievementTracker.init("factory_", this);

        achievementScreen = new ScreenAchievements(423, this);

        loadingScreen.setProgress(10);
        BitmapCacher.loadCommonBitmaps();
        loadingScreen.setProgress(20);
        BitmapCacher.loadStageBitmaps();

        BitmapCacher.loadStageSkeletons();

        loadingScreen.setProgress(45);
        BitmapCacher.loadWarehouseSkeletons();
        loadingScreen.setProgress(50);
        BitmapCacher.loadPopUpSkeletons();
        loadingScreen.setProgress(80);
        BitmapCacher.loadTutorialSkeleton();
        // Needs the bitmaps and skeletons loaded above; rateMePopUp in turn needs the bank this
        // creates.
        setupGameplay();
        loadingScreen.setProgress(95);
        rateMePopUp = new RateMePopUp(bank);
        GUICoins.initPool();
        messageQueue = new MessageQueue();

        loadingScreen.setProgress(100);
        paused = false;

        createButtons();
        // From here on, pause may schedule notifications and resume may queue offline checks.
        initialized = true;

        // Uses stored elapsed seconds since the last session and caps the credited time at
        // longIdleCapSeconds. The false flag separates this path from the resume path in
        // checkOfflineEarnings.
        long elapsedime = GameStorageManager.getElapsedSeconds();

        // Elapsed time below productionBoostSeconds earns nothing. For example, 200,000 s away
        // with a cap of 86,400 credits 86,400 s.
        if (elapsedime >= GameStorageManager.productionBoostSeconds) {
            long offlineEarningsTime = elapsedime;
            if (elapsedime > GameStorageManager.longIdleCapSeconds) {
                offlineEarningsTime = GameStorageManager.longIdleCapSeconds;
            }
            BigDouble offlineEarnings = warehouse.calculateOfflineEarnings(offlineEarningsTime, this);
            if (!BigDouble.isMantissaZero(offlineEarnings) || !BigDouble.isExponentZero(offlineEarnings)) {
                PopUpManager.getInstance().showComeBackReward(bank, offlineEarnings, offlineEarningsTime, elapsedime, false, this);
            }
        }
    }

    @Override
    public void pointerDragged(int touchID, int x, int y) {
        // An active screen takes the drag; otherwise a paused view ignores it.
        if (activeScreen != null) {
            activeScreen.pointerDragged(touchID, x, y);
            return;
        }
        if (paused)
            return;
        scrollPoint.pointerDragged(touchID, x, y);
    }

    /**
     * Any speed other than 1 speeds up level-up and sets the speed button to state 1; speed 1
     * resets the timers and sets state 3. The value is kept in viewState and returned by getGameSpeed.
     */
    @Override
    public void setSpeed(int speed) {
        if (speed != 1) {
            LevelUpManager.getInstance().pauseTimers();
            warehouse.feverButton.setState(1);
        } else {
            LevelUpManager.getInstance().resetTimers();
            warehouse.feverButton.setState(3);
        }
        viewState = speed;
    }

    @Override
    public void pointerPressed(int touchID, int x, int y) {
        // Press order: active screen, the cheat button, rate-me popup, front popup, then warehouse
        // and level-up manager, then stages and scrolling.
        if (activeScreen != null) {
            activeScreen.pointerPressed(touchID, x, y);
            return;
        }
        // The cheat credit does not consume the press; handling continues below.
        if (Game.cheatsEnabled && addCoinsButton.containsPoint(x, y)) {
            BigDouble value = LevelUpManager.getInstance().getNextLevelCost();
            bank.addIncome(value, null);
        }

        if (rateMePopUp.onInput(x, y)) {
            return;
        }

        if (popUps.size() > 0) {
            GamePlayPopUp currentPopUp = (GamePlayPopUp) popUps.get(0);
            currentPopUp.onTouch(x, y);
            return;
        }

        warehouse.pointerPressed(x, y);
        LevelUpManager.getInstance().setPosition(x, y);

        // Presses above StageManager.viewTop reach the warehouse and level-up manager but never
        // stages or scrolling.
        if (y < StageManager.viewTop) {
            return;
        }
        // A press a stage handles does not start a scroll drag.
        if (stageManager.dispatchPress(x, y))
            return;

        scrollPoint.pointerPressed(touchID, x, y);
    }

    @Override
    public float getGemCounterY() {
        return warehouse.gemsBone.getWorldY();
    }

    @Override
    public void pointerReleased(int touchID, int x, int y) {
        // Release order mirrors the press: active screen, rate-me popup, then the scroll point
        // always gets the release before any tap handling.
        if (activeScreen != null) {
            activeScreen.pointerReleased(touchID, x, y);
            return;
        }
        if (rateMePopUp.onTouchReleased(x, y)) {
            return;
        }
        scrollPoint.pointerReleased(touchID, x, y);

        // Movement over 10 counts as a scroll, not a tap, so no button or stage reacts.
        if (scrollPoint.getDragDistance() > 10)
            return;

        if (Debug.debugMode) {
            if (nextLevelButton.containsPoint(x, y)) {
                LevelUpManager.getInstance().resetCurrency();
            }
        }

        // With a popup open, taps do not reach the warehouse, buttons or stages.
        if (popUps.size() > 0) {
            return;
        }

        if (warehouse != null)
            warehouse.handleBoxClick(x, y);

        if (removeAdsButton != null) {
            if (Game.shouldShowLevelUpAd())
                removeAdsButton.containsPoint(x, y);
        }
        // Each button is given the release point in turn, then the stages get it through
        // dispatchRelease.
        worldButton.containsPoint(x, y);
        luckyWheelButton.containsPoint(x, y);
        warehouseButton.containsPoint(x, y);
        truckButton.containsPoint(x, y);
        achievementButton.containsPoint(x, y);
        stageManager.dispatchRelease(x, y);
    }

    @Override
    public void addCoinEmitter(float x, float y, float scale) {
        // Null results from the coin pool are dropped; gems and the fixed-scale overload follow
        // the same rule.
        GUICoins coin = GUICoins.generateCoin(x, y, scale);
        if (coin != null)
            coins.add(coin);
    }


    @Override
    public void addGemEmitter(float x, float y) {
        GUICoins gem = GUICoins.generateGems(x, y, 0.3f);
        if (gem != null)
            coins.add(gem);
    }

    /**
     * Returning from a reward request skips the offline check once and clears the flag. Otherwise
     * the check runs on the next update through pendingOfflineCheck.
     */
    @Override
    public void resume() {
        if (initialized) {
            if (Game.isRewardRequested) {
                Game.isRewardRequested = false;
                return;
            }
            pendingOfflineCheck = true;
        }
    }

    //duration for which doubleUpTimer should run in the gamePlay
    @Override
    public float getDoubleProductionDuration(JSONObject configObj) {
        float time;
        try {
            // Same read-with-fallback as getDoubleTruckDuration, using the
            // "doubleStageProductionTimer" key.
            time = (float) configObj.getDouble("doubleStageProductionTimer");
        } catch (JSONException e) {
            e.printStackTrace();
            time = 30;
        }
        return time;
    }


    @Override
    public void setCurrentScreen(Screen screen) {
        // Passing null returns input and drawing to gameplay; a non-null screen gets onEnter.
        activeScreen = screen;
        if (activeScreen != null) {
            activeScreen.onEnter();
        }
    }

    @Override
    public void setVariant(int variant) {
        // Goes through the static instance, so it is a no-op until loadGameplay has built the
        // warehouse.
        if (instance != null && instance.warehouse != null)
            instance.warehouse.initTruckAnimations(variant);
    }

    @Override
    public float getGemCounterX() {
        return warehouse.gemsBone.getWorldX();
    }

    @Override
    public void addCoinEmitter(float x, float y) {
        GUICoins coin = GUICoins.generateCoin(x, y, 0.3f);
        if (coin != null)
            coins.add(coin);
    }

    @Override
    public void update() {
        // Three modes. Plain gameplay runs updateGameplay plus the burst generators. The
        // achievement screen (423) keeps effects and bursts running under its own update. Any
        // other screen updates alone.
        if (activeScreen == null) {
            updateGameplay();
            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();
        } else if (activeScreen.id == 423) {
            VFXManager.getInstance().updateAll();
            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();
            activeScreen.update();
        } else
            activeScreen.update();

        // Runs after the frame's update in every mode and is cleared after one run, so each resume
        // checks offline earnings once.
        if (pendingOfflineCheck) {
            checkOfflineEarnings();
            pendingOfflineCheck = false;
        }

    }

    @Override
    public float getCoinCounterY() {
        return warehouse.getEarnedCoinY();
    }

    @Override
    public void onEvent(int arg1, String arg2) {

    }

    @Override
    public void addFloatingText(String text, float x, float y, int r, int g, int b, float scale) {
        messageQueue.add(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] result) {
        // Results go to LevelUpManager only while a screen is active; in plain gameplay they are
        // dropped.
        if (activeScreen != null) {
            LevelUpManager.getInstance().onActivityResult(requestCode, resultCode, result);
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int arg0, int arg1) {
    }

    @Override
    public void animationEventOfSkeleton(int arg0, float arg1, String arg2) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int arg0) {
    }
}
