/*
 * Drives one idle-farm play session: the constructor shows a loading screen, loadGameplay loads
 * assets and builds the bank, warehouse, stage manager and buttons, and afterwards update and
 * paint go either to the static activeScreen or, when it is null, to updateGameplay and render.
 * Gameplay methods use objects made in loadGameplay, so they must not run before it. Pause stamps
 * resumeTime, resume sets offlineRewardPending, and the next update pays the away reward.
 * deallocate writes the two boost timers' remaining time to GameStorageManager, which the
 * constructor reads back to resume them.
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
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewWorldSelect;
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

public class ViewIdleClickerGamePlay extends GameView implements IViewIdle, AnimationEventListener, GUIObjectEventListener {
    /**
     * Set true at the end of loadGameplay; resume and pause check it, so the offline reward and
     * notification are skipped while loading.
     */
    public boolean loaded;
    public ScreenLoadingIdleFarm loadingScreen;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, stamped by pause and read by
     * checkOfflineReward.
     */
    public long resumeTime;
    /**
     * 1 is normal speed; setSpeed stores other values too and pauses level-up timers for them.
     */
    public int gameSpeed = 1;
    /**
     * Blocks scroll handling only, in updateScrollInput and pointerDragged; taps in pointerPressed
     * and pointerReleased still reach buttons and stages.
     */
    public boolean inputBlocked;
    /**
     * Set by resume and cleared by update after one checkOfflineReward call, so the check runs on
     * the update loop rather than inside resume.
     */
    public boolean offlineRewardPending;
    public Bank bank;
    public MessageQueue messageQueue;
    public StageManager stageManager;
    /**
     * A queue of gameplay pop-ups: only index 0 is updated, drawn and given touches, and while any
     * is queued, taps on gameplay buttons are ignored.
     */
    public ArrayList popUps;
    /**
     * Coin and gem fly-outs added by the emitter methods; updateGameplay drops each one once its
     * shouldRemove is true.
     */
    public LinkedList coinList;
    public RateMePopUp rateMePopUp;
    public WareHouse wareHouse;
    public SaveYourProgressPopUp saveProgressPopUp;
    public Screen achievementsScreen;
    /**
     * Static, so it is shared by every instance; null means the gameplay world gets update, input
     * and paint, otherwise most of them go to this screen.
     */
    public static Screen activeScreen;

    /**
     * Drawn and tested only while Debug.debugMode is on; a tap on it resets level-up currency.
     */
    public final GUIObject debugButton;
    /**
     * Ids 123 to 128 are set in createButtons, and onGUIObjectClicked tells the buttons apart by
     * these ids; saveProgressButton exists only with cloud sync.
     */
    public GUIObjectAnimated removedAdButton, luckyWheelButton, truckButton, achievementButton, warehouseButton, worldButton, saveProgressButton;
    /**
     * Boost timers count seconds, since render multiplies their remaining time by 1000 for
     * Time.formatTime; the tutorial timers pace the world-select hint.
     */
    public Timer doubleTruckTimer, doubleStageTimer, tutorialDelayTimer, tutorialHoldTimer;
    /**
     * Looked up once in createButtons; render places the boost countdowns and the
     * unlocked-achievement count at these bones.
     */
    public Bone truckFeverBone, warehouseFeverBone, levelUpIconBone;
    public SmoothScrollingPoint scrollPoint;
    /**
     * These four tuning buttons exist only when Game.useAdFlow is false, and update and
     * pointerPressed touch them only under that same test.
     */
    public GUIObject accIncreaseButton;
    public GUIObject accDecreaseButton;
    public GUIObject dampingIncreaseButton;
    public GUIObject dampingDecreaseButton;

    public GUIObject addCoinsButton, consumeButton;

    /**
     * The bank, warehouse, stage manager and lists stay null until loadGameplay runs the full
     * load. startLoading makes the loading screen active, so update and paint go to it
     * rather than to the unbuilt world.
     */
    public ViewIdleClickerGamePlay() {
        super("Farm");
        ListsToDisposeLists.setEnabledInternal(true);
        // The same value getViewId returns.
        id = 600;
        startLoading();

        lastActivityTime = PlatformService.currentTimeMillis();
        GameplayRecorderHandler.startRecording(false);

        debugButton = GUIObject.fromText(567, "NEXT LEVEL", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.15f), (int) (Bitmap.defaultFont.getStringWidth("NEXT LEVEL") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));
        // A positive saved remaining time, written by deallocate, resumes the boost for exactly
        // that long; otherwise a 30-second timer is made but not started, and startDoubleTruck
        // replaces it when the boost begins.
        if (GameStorageManager.getDoubleTruckCapacityRemainingTime() > 0) {
            doubleTruckTimer = new Timer(GameStorageManager.getDoubleTruckCapacityRemainingTime());
            doubleTruckTimer.start();
        } else {
            doubleTruckTimer = new Timer(30);
        }
        // Same restore rule as the truck timer, applied to the production boost.
        if (GameStorageManager.getDoubleStageProductionRemainingTime() > 0) {
            doubleStageTimer = new Timer(GameStorageManager.getDoubleStageProductionRemainingTime());
            doubleStageTimer.start();
        } else {
            doubleStageTimer = new Timer(30);
        }
        // updateGameplay starts both timers together: the hint appears after 3 s, and
        // pointerReleased won't clear a locked hint until the 6 s hold ends.
        tutorialDelayTimer = new Timer(3);
        tutorialHoldTimer = new Timer(6);
        scrollPoint = new SmoothScrollingPoint();
        // Tuning buttons for the scroll point's acceleration and damping, laid out in two rows at
        // 60% and 75% of screen width.
        if (!Game.useAdFlow) {
            accIncreaseButton = GUIObject.fromText(567, "+ ACC", (int) (GameManager.screenWidth * 0.6f), (int) (GameManager.screenHeight * 0.33f), (int) (Bitmap.defaultFont.getStringWidth("+ ACC") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));
            accDecreaseButton = GUIObject.fromText(567, "-", (int) (GameManager.screenWidth * 0.75f), (int) (GameManager.screenHeight * 0.33f), (int) (Bitmap.defaultFont.getStringWidth(" - ") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));
            dampingIncreaseButton = GUIObject.fromText(567, "+ DAMPING", (int) (GameManager.screenWidth * 0.6f), (int) (GameManager.screenHeight * 0.37f), (int) (Bitmap.defaultFont.getStringWidth("+ DAMPING") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));
            dampingDecreaseButton = GUIObject.fromText(567, "-", (int) (GameManager.screenWidth * 0.75f), (int) (GameManager.screenHeight * 0.37f), (int) (Bitmap.defaultFont.getStringWidth(" - ") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));
        }

        // Also created lazily in paint and pointerPressed, so turning forceDebug on later still
        // works.
        if (Game.forceDebug) {
            addCoinsButton = GUIObject.fromTextScaled(1, "ADD COINS", 200, 100, 200, 100, 1f);
            consumeButton = GUIObject.fromTextScaled(1, "CONSUME", 500, 100, 200, 100, 1f);
        }
        if (Game.isCloudSyncActive()) {
            saveProgressPopUp = new SaveYourProgressPopUp(1221, this, "saveYourProgress", null);
            // A position already set on Game is kept; only a missing one gets the default.
            if (Game.cloudSyncButtonPosition == null) {
                Game.cloudSyncButtonPosition = new ScreenPoint("150,30");
            }
            SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/buttons_skeleton/",1);
            // One animation name per button state, in the same four-slot layout createButtons
            // uses; the pressed name fills the last two slots.
            String[]anims={"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            saveProgressButton = GUIObjectAnimated.createFromResources(1, skeletonResources, Game.cloudSyncButtonPosition.getX(), Game.cloudSyncButtonPosition.getY(), anims, this);
            // Sent once per view construction, when the button is created.
            SaveYourProgressPopUp.sendSaveButtonImpressionEvent();
        }

    }

    @Override
    public int getGameSpeed() {
        return gameSpeed;
    }

    @Override
    public Bank getBank() {
        return bank;
    }

    public SmoothScrollingPoint getScrollPoint() {
        return scrollPoint;
    }

    @Override
    public boolean isDoubleProductionActive() {
        return doubleStageTimer.isActive();
    }

    /**
     * Pays for time away since resumeTime, which pause sets. Under shortIdleCapSeconds
     * nothing is paid. Above mediumIdleCapSeconds payment is capped: with a cap of 3600 and 5000 s
     * away, 3600 s are paid and both numbers are passed on.
     */
    public final void checkOfflineReward() {

        // Uses System.currentTimeMillis to match pause. A clock set backwards gives a
        // negative value and returns early. Integer division drops partial seconds, so 1999 ms
        // counts as 1 s.
        long elapsedSeconds = (System.currentTimeMillis() - resumeTime) / 1000;
        if (elapsedSeconds <= 0 || elapsedSeconds < GameStorageManager.shortIdleCapSeconds) return;

        long effectiveSeconds = elapsedSeconds > GameStorageManager.mediumIdleCapSeconds ? GameStorageManager.mediumIdleCapSeconds : elapsedSeconds;
        // The warehouse turns the capped seconds into coins, while the uncapped elapsedSeconds
        // still goes to the pop-up.
        BigDouble offlineCoins = wareHouse.calculateOfflineEarnings(effectiveSeconds, this);

        // An amount that is not above zero shows nothing.
        if ((BigDouble.isNaN(offlineCoins) && BigDouble.isInfinite(offlineCoins)) || !offlineCoins.greaterThan(0.0)) return;

        // The true flag marks the resume path. The startup path in loadGameplay passes false.
        PopUpManager.getInstance().showComeBackReward(bank, offlineCoins, effectiveSeconds, elapsedSeconds, true, this);
    }

    /**
     * Cancels any pending notification under Game.defaultCode first, so each pause leaves at most
     * one scheduled under that code, then works out the delay and the cash figure for the text.
     */
    public final void scheduleNotification() {
        NotificationManager.cancelNotification(Game.defaultCode);
        // Game.rewardNotificationTime counts hours: 8 gives 8 × 3,600,000 = 28,800,000 ms.
        long notificationDelay = Game.rewardNotificationTime * 3600000L;
        long machineCap = GameStorageManager.longIdleCapSeconds;

        // Earnings are counted for the delay in seconds, capped at longIdleCapSeconds: with 28,800
        // s and a cap of 7,200, the text shows 7,200 s of earnings.
        long earningsTime = Math.min(notificationDelay / 1000L, machineCap);

        // Draws above 50 choose the first wording and the rest choose the second, so each wording
        // is used about half the time.
        int messageVariant = PlatformService.randomInt(0, 100);
        String reward = NumberUtils.formatDefault(wareHouse.calculateOfflineEarningsFromView(earningsTime));

        if (messageVariant > 50) {
            NotificationManager.scheduleNotification(Game.defaultCode, notificationDelay, "Idle Farming Tycoon", reward + " cash is waiting for you, come now and collect", true);
        } else {
            NotificationManager.scheduleNotification(Game.defaultCode, notificationDelay, "Idle Farming Tycoon", "You have collected " + reward + " cash, click now to collect", true);
        }
    }

    /**
     * Lets the screen pause before activeScreen is cleared; gameplay then gets update, input and
     * paint again.
     */
    @Override
    public void dismissScreen() {
        if (activeScreen != null) {
            activeScreen.onPause();
        }
        activeScreen = null;
    }

    /**
     * A new timer replaces any running one, so starting again restarts the full configured length
     * rather than adding to what is left.
     */
    @Override
    public void startDoubleProduction() {
        float timerDuration = getDoubleProductionDuration(GameConfigManager.getPowerUpsConfig());
        doubleStageTimer = new Timer(timerDuration);
        doubleStageTimer.start();
    }


    @Override
    public void unblockInput() {
        inputBlocked = false;
    }

    /**
     * Only screen id 424 is cleared, and without an onPause call; any other active screen stays.
     */
    @Override
    public void dismiss() {
        if (activeScreen != null && activeScreen.id == 424) {
            activeScreen = null;
        }
    }

    @Override
    public void showWarehouseLevelUp() {
        wareHouse.showLevelUpEffect();
    }

    @Override
    public void onWarehouseIdle() {
        wareHouse.onIdleHook();
    }

    /**
     * Restarts the truck boost at its full configured length. isDoubleTruckActive reports this timer.
     */
    @Override
    public void startDoubleTruck() {
        float timerDuration = getDoubleTruckDuration(GameConfigManager.getPowerUpsConfig());
        doubleTruckTimer = new Timer(timerDuration);
        doubleTruckTimer.start();
    }

    @Override
    public boolean isDoubleTruckActive() {
        return doubleTruckTimer.isActive();
    }

    @Override
    public float getCoinCounterY() {
        return wareHouse.getEarnedCoinY();
    }

    /**
     * Restarts the interstitial timer; no interstitial is shown until update sees that timer expire
     * again.
     */
    public void restartInterstitialTimer() {
        Game.instance.timer.stop();
        Game.instance.timer.start();
        Game.isInterstitialReady = false;
    }

    /**
     * Falls back to 30 when the config lacks "doubleTruckCapacityTimer" or it isn't numeric; the
     * JSONException is printed and swallowed. getDoubleProductionDuration does the same with
     * "doubleStageProductionTimer".
     */
    @Override
    public float getDoubleTruckDuration(JSONObject config) {
        float duration = 30;
        try {
            duration = (float) config.getDouble("doubleTruckCapacityTimer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public float getDoubleProductionDuration(JSONObject config) {
        float duration = 30;
        try {
            duration = (float) config.getDouble("doubleStageProductionTimer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public Screen getCurrentScreen() {
        return activeScreen;
    }

    @Override
    public int getViewId() {
        return 600;
    }

    /**
     * The panels' screen id: 10 (the shop) while screen 424 is active, else 9.
     */
    @Override
    public int getPriority() {

        if (activeScreen != null && activeScreen.id == 424) {
            return 10;
        }
        return 9;
    }

    /**
     * Each button gets its own SpineSkeleton over the shared gameplayButtonsSkeleton data, so
     * their animation states are kept apart. The positions given here are only starting points,
     * because updateGameplay moves each button to a warehouse bone every frame. The skeleton data
     * must be loaded first, which loadGameplay does before calling this.
     */
    public void createButtons() {
        removedAdButton = GUIObjectAnimated.createFromSkeleton(123, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.10f, new String[]{"removedAd", "removedAd", "removedAdPreassed", "removedAdPreassed"}, this);
        luckyWheelButton = GUIObjectAnimated.createFromSkeleton(124, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.10f, new String[]{"luckyWheel", "luckyWheel", "luckyWheelPreassed", "luckyWheelPreassed"}, this);
        warehouseButton = GUIObjectAnimated.createFromSkeleton(125, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.2f, new String[]{"warehouseOverallProduction", "warehouseOverallProduction", "warehouseOverallProductionPreassed", "warehouseOverallProductionActive"}, this);
        // The "feverTime" bone in this button's own skeleton; render draws the boost countdown
        // there.
        warehouseFeverBone = warehouseButton.skeleton.skeleton.findBone("feverTime");
        truckButton = GUIObjectAnimated.createFromSkeleton(126, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.2f, new String[]{"truckOverallProduction", "truckOverallProduction", "truckOverallProductionPreassed", "truckOverallProductionActive"}, this);
        truckFeverBone = truckButton.skeleton.skeleton.findBone("feverTime");
        worldButton = GUIObjectAnimated.createFromSkeleton(127, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.3f, new String[]{"world", "world", "worldPreassed", "worldPreassed"}, this);
        achievementButton = GUIObjectAnimated.createFromSkeleton(128, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.3f, new String[]{"achievement", "achievement", "achievementPreassed", "achievementPreassed"}, this);
        levelUpIconBone = achievementButton.skeleton.skeleton.findBone("levelUpIcon");
    }

    /**
     * Zero before loadGameplay has built the stage manager.
     */
    @Override
    public BigDouble getProductionRate() {
        return stageManager != null ? stageManager.calculateProductionRate() : new BigDouble(0.0);
    }

    @Override
    public float getCoinCounterX() {
        return wareHouse.getEarnedCoinX();
    }

    /**
     * Read from the warehouse's gems bone on each call, so the value follows the bone as it moves.
     */
    @Override
    public float getGemCounterY() {
        return wareHouse.gemsBone.getWorldY();
    }

    @Override
    public float getGemCounterX() {
        return wareHouse.gemsBone.getWorldX();
    }

    @Override
    public boolean onGUIObjectExited(GUIObject guiObject) {
        return false;
    }

    /**
     * A null from the generator adds nothing. Both addCoinEmitter methods follow the same rule with
     * coins.
     */
    @Override
    public void addGemEmitter(float x, float y) {
        GUICoins coin = GUICoins.generateGems(x, y, 0.3f);
        if (coin != null) {
            coinList.add(coin);
        }
    }

    @Override
    public void addCoinEmitter(float x, float y, float scale) {
        GUICoins coin = GUICoins.generateCoin(x, y, scale);
        if (coin != null) {
            coinList.add(coin);
        }
    }

    @Override
    public void addCoinEmitter(float x, float y) {
        GUICoins coin = GUICoins.generateCoin(x, y, 0.3f);
        if (coin != null) {
            coinList.add(coin);
        }
    }

    /**
     * Ids are checked in order and the first match acts; saveProgressButton is null-checked
     * because it exists only with cloud sync. The achievement screen is entered the same way
     * setCurrentScreen would enter it. Always returns false.
     */
    @Override
    public boolean onGUIObjectClicked(GUIObject button) {
        if (button.getId() == worldButton.getId()) {
            Game.updateViewState(602);
        } else if (saveProgressButton != null && button.getId() == saveProgressButton.getId()) {
            setCurrentScreen(saveProgressPopUp);
        } else if (button.getId() == removedAdButton.getId()) {
            PopUpManager.getInstance().showRemoveAds();
        } else if (button.getId() == luckyWheelButton.getId()) {
            PopUpManager.getInstance().showRewardWheel();
        } else if (button.getId() == warehouseButton.getId()) {
            PopUpManager.getInstance().showDoubleOverAllProduction(1);
        } else if (button.getId() == truckButton.getId()) {
            PopUpManager.getInstance().showDoubleOverAllProduction(2);
        } else if (button.getId() == achievementButton.getId()) {
            activeScreen = achievementsScreen;
            activeScreen.onEnter();
        }
        return false;
    }

    /**
     * Passing null returns control to gameplay without any onEnter call.
     */
    @Override
    public void setCurrentScreen(Screen screen) {
        activeScreen=screen;
        if(activeScreen!=null){
            activeScreen.onEnter();
        }
    }

    @Override
    public void animationEventOfSkeleton(int wordId, float t, String data) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {

    }

    @Override
    public ArrayList getItems() {
        return popUps;
    }

    @Override
    public void removePopUp(GamePlayPopUp popUp) {
        popUps.remove(popUp);
    }

    /**
     * Sums every stage's collision height, so three 400-high stages give 1200. That total goes to
     * the scroll point along with the visible range, from StageManager.viewTop to screen height
     * minus GameGDX.offsetX.
     */
    public void updateScrollBounds() {
        float stageHeight = 0;
        for (int i = 0; i < stageManager.stages.size(); i++) {
            stageHeight += ((StageAbstract) stageManager.stages.get(i)).getCollisionHeight();
        }
        scrollPoint.setBounds(StageManager.viewTop, GameManager.screenHeight - GameGDX.offsetX, stageHeight);
    }

    /**
     * Bounds are set from the current stages first. Then the height of the passed stages is
     * summed, every current stage is shifted by that amount, and the scroll point jumps to it: two
     * passed stages 300 high each shift everything by 600 and call scrollTo(600). The passed list
     * is only measured, not added.
     */
    public void updateScrollBoundsWithList(ArrayList stages) {
        float newStageHeight = 0;
        float totalHeight = 0;

        for (int i = 0; i < stageManager.stages.size(); i++) {
            StageAbstract stage = (StageAbstract) stageManager.stages.get(i);
            totalHeight += stage.getCollisionHeight();
        }

        scrollPoint.setBounds(StageManager.viewTop, GameManager.screenHeight - GameGDX.offsetX, totalHeight);


        for (int i = 0; i < stages.size(); i++) {
            StageAbstract stage = (StageAbstract) stages.get(i);
            newStageHeight += stage.getCollisionHeight();
        }

        for (int i = 0; i < stageManager.stages.size(); i++) {
            StageAbstract stage = (StageAbstract) stageManager.stages.get(i);
            stage.shiftVertically(newStageHeight);
        }

        scrollPoint.scrollTo(newStageHeight);
    }
    /**
     * Creates the level-up manager before the bank and then hands it the bank, loads VFX and GUI
     * bitmaps, and builds the warehouse, pop-up list and coin list. Each call makes new instances
     * that replace those in the fields; keyReleased calls it again on key 172.
     */
    private void initWorld() {
        LevelUpManager.create("", this);
        bank = new Bank();
        LevelUpManager.getInstance().setBank(bank);

        BitmapCacher.loadVfxBitmaps(false);
        BitmapCacher.loadWarningAndGuiResources();
        BitmapCacher.loadMatBitmaps();
        VFX.initVFXPool();
        wareHouse = new WareHouse(bank, this);
        // Moved to half the screen width and to a y of half its collision height plus
        // GameGDX.offsetX: a 300-high warehouse with an offset of 20 goes to y = 170.
        wareHouse.moveTo(GameManager.screenWidth / 2.0f, wareHouse.collision.getHeight() / 2.0f + GameGDX.offsetX);
        popUps = new ArrayList<>();
        coinList = new LinkedList<>();
        AchievementTracker.init("", this);
    }

    @Override
    public void resetScroll() {
        if (stageManager != null) stageManager.resetScroll();
    }

    /**
     * Warehouse and level-up progress are saved only once loading has built both objects;
     * achievements are updated on every call.
     */
    @Override
    public void saveProgress() {
        if (wareHouse != null && stageManager != null) {
            wareHouse.saveProgress();
            LevelUpManager.getInstance().saveProgress();
        }
        AchievementTracker.updateAll();
    }

    /**
     * The loading screen gets id 400 and is stored in both fields, so loadGameplay can report
     * progress to it while it is the active screen.
     */
    private void startLoading() {
        activeScreen = loadingScreen = new ScreenLoadingIdleFarm(400, this);
        loadingScreen.setView(this);
        activeScreen.onEnter();
    }

    /**
     * Starts music and ads, then loads assets in a fixed order while reporting progress from 10 to
     * 100. The saved world and config load before initWorld and StageManager are built. It ends by
     * creating buttons, setting loaded, paying any offline reward from the last session and
     * setting the first scroll position.
     */
    @Override
    public void loadGameplay() {
        String[] playlist = {"audio/music/menuMusic/menuMusic.ogg", "audio/music/menuMusic/menuMusic7.ogg", "audio/music/menuMusic/menuMusic11.ogg", "audio/music/menuMusic/menuMusic2.ogg", "audio/music/menuMusic/menuMusic3.ogg", "audio/music/menuMusic/menuMusic8.ogg", "audio/music/menuMusic/menuMusic10.ogg", "audio/music/menuMusic/menuMusic9.ogg"};
        MusicManager.startPlaylist(playlist);
        // A failure in ad setup is printed, and loading goes on without it.
        try {
            Game.initAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingScreen.setProgress(10);
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        SoundManager.loadAnimalSounds();


        // Waits a fixed 5000 ms once, blocking the calling thread, when remote config isn't ready
        // yet; readiness isn't checked again afterwards.
        if (!Game.isRemoteConfigReady) PlatformService.sleep(5000);
        GameStorageManager.loadWorld("");
        GameConfigManager.loadConfig("");

        BitmapCacher.clearStageCache();
        initWorld();
        achievementsScreen = new ScreenAchievements(423, this);

        loadingScreen.setProgress(10);

        BitmapCacher.loadGuiBitmaps();
        BitmapCacher.loadGuiSkeletons();
        loadingScreen.setProgress(20);

        BitmapCacher.loadStageBitmaps();
        BitmapCacher.loadStageSkeletons();
        loadingScreen.setProgress(30);

        BitmapCacher.loadTruckBitmaps();
        BitmapCacher.loadTruckSkeletons();
        BitmapCacher.loadFarmerSkeleton();

        loadingScreen.setProgress(40);

        BitmapCacher.loadWarehouseBitmaps();
        BitmapCacher.loadWarehouseSkeletons();
        loadingScreen.setProgress(50);

        BitmapCacher.loadManagerSkeletons();
        loadingScreen.setProgress(60);

        BitmapCacher.loadPopUpSkeletons();
        BitmapCacher.loadPopUpSkeletons();
        loadingScreen.setProgress(70);

        BitmapCacher.loadVfxBitmaps(false);
        BitmapCacher.loadCoinsSkeleton();

        loadingScreen.setProgress(80);
        BitmapCacher.loadTutorialSkeleton();
        BitmapCacher.loadManagerSkeletons();

        loadingScreen.setProgress(90);
        BitmapCacher.loadAchievementPanelAssets();

        loadingScreen.setProgress(95);
        // Built after initWorld because it takes the bank and warehouse made there; rebuildStages
        // then makes the stage list that the scroll bounds and clampScroll sum.
        stageManager = new StageManager(bank, wareHouse);
        stageManager.rebuildStages();
        rateMePopUp = new RateMePopUp(bank);
        GUICoins.initPool();
        messageQueue = new MessageQueue();
        loadingScreen.setProgress(100);
        // Gameplay input stays blocked until the tutorial has been shown. unblockInput clears it.
        inputBlocked = !GameStorageManager.tutorialShown;
        createButtons();
        loaded = true;

        // This startup reward differs from checkOfflineReward: the threshold is
        // productionBoostSeconds and the cap is longIdleCapSeconds. With a cap of 7200 and 10,000
        // s away, 7200 s are paid, and both values go to the pop-up with the false flag.
        long offlineSeconds = GameStorageManager.getElapsedSeconds();
        if (offlineSeconds >= GameStorageManager.productionBoostSeconds) {
            long cappedSeconds = offlineSeconds > GameStorageManager.longIdleCapSeconds ? GameStorageManager.longIdleCapSeconds : offlineSeconds;
            BigDouble offlineCoins = wareHouse.calculateOfflineEarnings(cappedSeconds, this);
            if ((!BigDouble.isNaN(offlineCoins) && !BigDouble.isInfinite(offlineCoins)) && offlineCoins.greaterThan(0.0)) {
                PopUpManager.getInstance().showComeBackReward(bank, offlineCoins, cappedSeconds, offlineSeconds, false, this);
            }
        }

        // The stages are updated once more before clampScroll sets the first scroll position from
        // their heights.
        stageManager.updateStages();
        clampScroll();
    }



    /**
     * Static wall-clock time of the last recording restart, set by the constructor and by
     * updateGameplay.
     */
    public static long lastActivityTime;

    /**
     * Runs only while no screen is active. Each frame it moves the scroll, advances stages,
     * warehouse, level-up and the front pop-up, updates coins, pins each button to its warehouse
     * bone, ticks the tutorial, VFX and boost timers, and refreshes the achievement badge. Scroll
     * input is applied before the stages update.
     */
    public final void updateGameplay() {
        // With a 60 s interval and last activity at time t, the restart happens on the first frame
        // after t + 60,000 ms.
        if (PlatformService.currentTimeMillis() > lastActivityTime + GameplayRecorderHandler.recordingIntervalSeconds * 1000L) {
            // Close the current gameplay recording once its interval has passed and start a new one.
            GameplayRecorderHandler.stopRecording(GameplayRecorderHandler.GameplayState.LevelClear);
            GameplayRecorderHandler.startRecording(false);
            lastActivityTime = PlatformService.currentTimeMillis();
        }
        rateMePopUp.cancelTimer();
        updateScrollInput();
        stageManager.updateStages();
        wareHouse.update();
        clampScroll();
        LevelUpManager.getInstance().updateLevelUp();
        // Pop-ups behind the front one are not advanced until it is removed.
        if (popUps.size() > 0) ((GamePlayPopUp) popUps.get(0)).update();
        PopUpManager.getInstance().updateCooldownTimer();

        // The iterator removes finished coins in the same pass that updates the rest, wrapped in
        // beginBuffering and endBuffering just as render's coin pass is.
        Iterator iterator = coinList.listIterator();
        coinList.beginBuffering();
        while (iterator.hasNext()) {
            GUICoins coin = (GUICoins) iterator.next();
            if (coin.shouldRemove()) iterator.remove();
            else coin.update();
        }
        coinList.endBuffering();

        // The remove-ads button follows its bone's position and x-scale only while ads and the
        // button are both enabled; otherwise it is not updated and keeps its last place.
        if (removedAdButton != null && !Game.adsDisabled && !Game.removeAdsButtonDisabled) {// Buttons update
            removedAdButton.setPosition(wareHouse.removedAdBone.getWorldX(), wareHouse.removedAdBone.getWorldY());
            removedAdButton.skeleton.skeleton.getRootBone().setScale(wareHouse.removedAdBone.getScaleX());
            removedAdButton.update();
        }
        if (GameStorageManager.worldSelectOpened) {
            worldButton.update();
            worldButton.setPosition(wareHouse.worldBone.getWorldX(), wareHouse.worldBone.getWorldY());
        }
        achievementButton.update();
        achievementButton.setPosition(wareHouse.achievementBone.getWorldX(), wareHouse.achievementBone.getWorldY());
        luckyWheelButton.setPosition(wareHouse.luckyWheelBone.getWorldX(), wareHouse.luckyWheelBone.getWorldY());
        luckyWheelButton.skeleton.skeleton.getRootBone().setScale(wareHouse.luckyWheelBone.getScaleX());
        luckyWheelButton.update();
        // The state is set only when it differs, so setStateLooping runs once per change rather
        // than every frame: state 3 while the boost runs, and back to 1 when it ends.
        if (isDoubleProductionActive()) {
            if (warehouseButton.getState() != 3)
                warehouseButton.setStateLooping(3, true);
        } else {
            if (warehouseButton.getState() == 3)
                warehouseButton.setStateLooping(1, true);
        }
        warehouseButton.setPosition(wareHouse.warehouseProductionBone.getWorldX(), wareHouse.warehouseProductionBone.getWorldY());
        warehouseButton.update();
        if (isDoubleTruckActive()) {
            if (truckButton.getState() != 3) truckButton.setStateLooping(3, true);
        } else {
            if (truckButton.getState() == 3) truckButton.setStateLooping(1, true);
        }
        truckButton.setPosition(wareHouse.truckProductionBone.getWorldX(), wareHouse.truckProductionBone.getWorldY());
        truckButton.update();


        TutorialManager.getInstance().update();
        VFXManager.getInstance().updateAll();
        // Deactivating on expiry makes isDoubleProductionActive and isDoubleTruckActive turn false.
        if (doubleStageTimer.update()) {
            doubleStageTimer.stop();
        }

        if (doubleTruckTimer.update()) {
            doubleTruckTimer.stop();
        }

        // The world-select hint arms only when no pop-up is queued, the hint hasn't been shown,
        // world select is unlocked, no tutorial or delay is running and the VFX list is empty.
        // When the delay ends, the hint is placed at the world button's centre.
        if (GameStorageManager.worldSelectOpened) {
            if (popUps.size() == 0 && !GameStorageManager.worldSelectTutorialShown && GameStorageManager.worldSelectUnlocked && !TutorialManager.getInstance().isActive() && !tutorialDelayTimer.isActive()) {
                VFXManager.getInstance();
                if (VFXManager.vfxList.size() == 0) {
                    tutorialDelayTimer.start();
                    tutorialHoldTimer.start();
                }
            }
            if (tutorialDelayTimer.update()) {
                tutorialDelayTimer.stop();
                TutorialManager.getInstance().startAt(worldButton.getCenterX(), worldButton.getCenterY(), TutorialManager.idleWorldAnim, true);
            }
            if (tutorialHoldTimer.update()) {
                tutorialHoldTimer.stop();
            }
        }

        // The attachment is shown while at least one achievement is unlocked; render draws the
        // count over it.
        int achievementUnlocks = AchievementTracker.countUnlocked();
        if (achievementUnlocks > 0) {
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", "levelUpIcon");
        } else {
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", null);
        }
    }


    /**
     * Draws the world back to front: stages, warehouse, buttons, level-up and tutorial layers,
     * badge count and boost countdowns, then a dimmed front pop-up, coins, VFX, and the scroll and
     * rate-me layers on top. The drawing order is the layering, so moving a call changes what
     * overlaps it.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The static background texture and the pending bundle list are cleared each frame before
        // the stages paint.
        StageManager.backgroundTexture = null;
        StageManager.pendingBundles.clear();
        stageManager.paintStages(polygonSpriteBatch, Point.ZERO);
        wareHouse.paint(polygonSpriteBatch, Point.ZERO);
        if (removedAdButton != null && Game.shouldShowLevelUpAd() && !Game.removeAdsButtonDisabled)
            removedAdButton.draw(polygonSpriteBatch);
        if (GameStorageManager.worldSelectOpened) worldButton.draw(polygonSpriteBatch);
        achievementButton.draw(polygonSpriteBatch);
        luckyWheelButton.draw(polygonSpriteBatch);
        warehouseButton.draw(polygonSpriteBatch);
        truckButton.draw(polygonSpriteBatch);
        LevelUpManager.getInstance().paint(polygonSpriteBatch);

        TutorialManager.getInstance().paint(polygonSpriteBatch);
        int achievementUnlocks = AchievementTracker.countUnlocked();
        if (achievementUnlocks > 0)
            Game.buttonFont.drawString(polygonSpriteBatch, "" + achievementUnlocks, levelUpIconBone.getWorldX(), levelUpIconBone.getWorldY(), levelUpIconBone.getScaleX());
        // The cast binds before the multiply, so 12.7 s left becomes 12 and then 12,000 ms.
        if (isDoubleProductionActive())
            Game.blackFontLarge.drawString(polygonSpriteBatch, Time.formatTime((long) doubleStageTimer.getRemainingTime() * 1000L), warehouseFeverBone.getWorldX(), warehouseFeverBone.getWorldY(), warehouseFeverBone.getScaleX());
        if (isDoubleTruckActive())
            Game.blackFontLarge.drawString(polygonSpriteBatch, Time.formatTime((long) doubleTruckTimer.getRemainingTime() * 1000L), truckFeverBone.getWorldX(), truckFeverBone.getWorldY(), truckFeverBone.getScaleX());
        if (popUps.size() > 0) {
            // A black rectangle at alpha 150 spans 140% of the screen, starting at -20% on each
            // axis, so it dims all of the screen behind the pop-up.
            Bitmap.fillRect(polygonSpriteBatch, -GameManager.screenWidth * 0.20F, -GameManager.screenHeight * 0.20F, GameManager.screenWidth * 1.4F, GameManager.screenHeight * 1.4F, 0, 0, 0, 150);
            BurstingConfettiGenerator.getInstance().render(polygonSpriteBatch);
            ((GamePlayPopUp) popUps.get(0)).render(polygonSpriteBatch);
        }

        Iterator iterator = coinList.listIterator();
        coinList.beginBuffering();
        while (iterator.hasNext()) ((GUICoins) iterator.next()).paint(polygonSpriteBatch, Point.ZERO);
        coinList.endBuffering();


        // Runs only with no active screen, so when paint calls render under ScreenNoInternet or
        // SaveYourProgressPopUp, these effects are not drawn.
        if (activeScreen == null) {
            VFXManager.getInstance().paint3(polygonSpriteBatch, Point.ZERO);
            BurstingCoinGenerator.getInstance().render(polygonSpriteBatch);
        }

        scrollPoint.paint(polygonSpriteBatch);
        rateMePopUp.draw(polygonSpriteBatch);
        ScreenPoint buttonPosition = Game.cloudSyncButtonPosition;
    }


    /**
     * With input blocked the scroll point doesn't advance; otherwise its position is pushed to the
     * stage manager each frame.
     */
    public void updateScrollInput() {
        if (inputBlocked) return;
        scrollPoint.update();
        stageManager.scroll(scrollPoint.getPosition());
    }

    /**
     * Skipped once the scroll point has limits, so it runs at load only. It scrolls so the saved
     * stage sits near the top. Take 400-high stages with saved index 3: the offset is
     * 1200 - 100 = 1100. With 2000 total height, screen height 800 and viewTop 100, the limit is
     * 2000 - 700 - 100 = 1200, so 1100 stands. Index 0 keeps the current position.
     */
    public void clampScroll() {
        if (scrollPoint.hasLimits()) return;

        int currentStageIndex = 0;
        float stageHeight = 0;
        for (int i = 0; i < stageManager.stages.size(); i++) {
            StageAbstract stage = (StageAbstract) stageManager.stages.get(i);
            stageHeight += stage.getCollisionHeight();
        }

        scrollPoint.setLimits(StageManager.viewTop, GameManager.screenHeight - GameGDX.offsetX, stageHeight, false, false);
        currentStageIndex = StageManager.savedStageIndex;
        if (currentStageIndex == 0) return;
        // Starting at -100 leaves the saved stage 100 px below the top edge instead of flush with
        // it.
        float elapsed = -100f;
        for (int i = 0; i < currentStageIndex; i++) {
            StageAbstract stage = (StageAbstract) StageManager.instance.stages.get(i);
            elapsed += stage.collision.getHeight();
        }

        // Clamped between 0 and total height minus visible height minus 100.
        elapsed = Utility.clamp(0, stageHeight - (GameManager.screenHeight - StageManager.viewTop) - 100f, elapsed);
        // The scroll point and the stage manager both take the negated offset, and the stages are
        // updated again so they match it.
        scrollPoint.scrollTo(-elapsed);
        stageManager.scroll(-elapsed);
        stageManager.updateStages();
    }

    /**
     * The interstitial timer is created on first use with Game.interstitialPopupTime; when it
     * expires it restarts and marks an interstitial ready, which showInterstitialIfReady reads.
     * Gameplay updates only with no active screen. Screen 423, the achievements screen built in
     * loadGameplay, also keeps bursts and VFX updating; any other screen updates alone.
     */
    @Override
    public void update() {
        Game game = Game.instance;
        if (game.timer == null) {
            game.timer = new Timer(Game.interstitialPopupTime);
        }
        if (game.timer.update()) {
            game.timer.stop();
            game.timer.start();
            Game.isInterstitialReady = true;
        }
        if (activeScreen == null) {
            updateGameplay();
            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();
        } else if (activeScreen.id == 423) {
            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();
            VFXManager.getInstance().updateAll();
            activeScreen.update();
        } else {
            activeScreen.update();
        }
        // The same condition under which the constructor created these buttons.
        if (!Game.useAdFlow) {
            accIncreaseButton.update();
            accDecreaseButton.update();
            dampingIncreaseButton.update();
            dampingDecreaseButton.update();
        }
        // A reward flagged by resume is checked once here on the update loop, then
        // cleared.
        if (offlineRewardPending) {
            checkOfflineReward();
            offlineRewardPending = false;
        }
        if (saveProgressButton!=null) {
            saveProgressButton.update();
        }

    }

    /**
     * Shows an ad only when the timer has marked one ready, the current stage index reaches Game's
     * threshold and ads aren't disabled. The ready flag isn't cleared here;
     * restartInterstitialTimer does that.
     */
    public void showInterstitialIfReady() {
        if (Game.isInterstitialReady && Game.isInterstitialThreshReached(LevelUpManager.getInstance().getStageIndex())&&!Game.adsDisabled) {
            Game.showInterstitialAd(LevelUpManager.getInstance().getStageIndex());
        }
    }

    /**
     * Purchase results go to the level-up manager only while some screen is active; with none, the
     * result is dropped.
     */
    @Override
    public void onActivityResult(int resultCode, int packIndex, String[] skuDetails) {
        if (activeScreen != null) LevelUpManager.getInstance().onActivityResult(resultCode, packIndex, skuDetails);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Any speed other than 1 pauses level-up timers and sets the speed button to state 1. Speed 1
     * resets the timers and sets state 3. getGameSpeed returns the stored value.
     */
    @Override
    public void setSpeed(int speed) {
        if (speed != 1) {
            LevelUpManager.getInstance().pauseTimers();
            wareHouse.feverButton.setState(1);
        } else {
            LevelUpManager.getInstance().resetTimers();
            wareHouse.feverButton.setState(3);
        }
        gameSpeed = speed;
    }

    @Override
    public void keyPressed(int x, int y) {

    }

    @Override
    public void onEvent(int wordId, String data) {

    }

    /**
     * Key 172 always rebuilds the world. The other keys act only while Game.cheatsEnabled is set.
     * Key 161 needs at least three stages.
     */
    @Override
    public void keyReleased(int keyCode, int metaState) {
        if (keyCode == 172) {
            initWorld();
        }

        if (Game.cheatsEnabled) {
            if (keyCode == 150) {
                // Adds exactly the next level's cost to the bank, the same action as the
                // forceDebug ADD COINS button.
                BigDouble admanagerTime = LevelUpManager.getInstance().getNextLevelCost();
                bank.addIncome(admanagerTime, null);
            }
            if (keyCode == 151) {
                BigDouble income = new BigDouble(100.0);
                PopUpManager.getInstance().showLevelUp(bank, income);
            }
            if (keyCode == 152) {
                PopUpManager.getInstance().showTruckSelect(1);
            }
            if (keyCode == 153) {
                PopUpManager.getInstance().showRewardWheel();
            }
            if (keyCode == 154) {
                // Test values: 100 coins, with 58 s both capped and elapsed, on the startup path.
                PopUpManager.getInstance().showComeBackReward(bank, new BigDouble(100.0), 58L, 58L, false, this);
            }
            if (keyCode == 155) {
                PopUpManager.getInstance().showGoldenEgg(true, true);
            }
            if (keyCode == 156) {
                PopUpManager.getInstance().showGoldenEgg(true, false);
            }
            if (keyCode == 157) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "coin", true);
            }
            if (keyCode == 158) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "speedUp", true);
            }
            if (keyCode == 159) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "coin", false);
            }
            if (keyCode == 160) {
                PopUpManager.getInstance().showPowerUp(new BigDouble(100.0), "speedUp", false);
            }
            if (keyCode == 161) {
                // Index 2 is the third stage.
                PopUpManager.getInstance().showDoubleProductionGift((StageAbstract) stageManager.stages.get(2));
            }
            if (keyCode == 162) {
                PlayerWallet.addCurrency(50, 0, null);
            }
        }
    }

    /**
     * A pop-up already queued is not added twice; new ones join the back and wait until those
     * ahead are removed.
     */
    @Override
    public void queuePopUp(GamePlayPopUp popUp) {
        if (!popUps.contains(popUp)) popUps.add(popUp);
    }

    /**
     * Both floating-text methods use a fixed 1000 duration and a (0, -1.5) velocity; the stage
     * variant also ties the text to the given stage.
     */
    @Override
    public void addFloatingText(String text, float x, float y, int r, int g, int b, float scale) {
        messageQueue.add(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale);
    }

    @Override
    public void addStageFloatingText(String text, float x, float y, int r, int g, int b, float scale, StageAbstract stage) {
        messageQueue.addWithStage(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale, stage);
    }

    /**
     * Frees the screens and buttons and nulls each field, then the stage manager and static
     * objects. Last, it stores each boost timer's remaining time, or 0 when it is idle, for the
     * constructor to resume. Clearing the static activeScreen affects every instance.
     */
    @Override
    public void deallocate() {
        if (achievementsScreen != null) achievementsScreen.deallocate();
        achievementsScreen = null;
        if (activeScreen != null) activeScreen.deallocate();
        activeScreen = null;
        if (loadingScreen != null) loadingScreen.deallocate();
        loadingScreen = null;
        if (removedAdButton != null) removedAdButton.deallocate();
        removedAdButton = null;
        if (luckyWheelButton != null) luckyWheelButton.deallocate();
        luckyWheelButton = null;
        if (warehouseButton != null) warehouseButton.deallocate();
        warehouseButton = null;
        if (truckButton != null) truckButton.deallocate();
        truckButton = null;
        if (worldButton != null) worldButton.deallocate();
        worldButton = null;
        if (achievementButton != null) achievementButton.deallocate();
        achievementButton = null;
        stageManager.deallocate();
        DeallocateStatic.deallocateAll();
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

    /**
     * Before loading ends, resume does nothing. Otherwise a return flagged by
     * Game.isRewardRequested consumes that flag and skips the offline reward; any other return
     * flags the reward for the next update.
     */
    @Override
    public void resume() {
        if (loaded) {
            if (Game.isRewardRequested) {
                Game.isRewardRequested = false;
                return;
            }

            offlineRewardPending = true;

        }

    }

    @Override
    public void pointerMoved(int keyCode, int mode) {

    }

    /**
     * Only the active screen handles back; with none, back does nothing here.
     */
    @Override
    public void backPressed() {
        if (activeScreen != null) {
            activeScreen.onExit();
        }
    }

    /**
     * Ignored before initWorld has built the warehouse.
     */
    @Override
    public void setVariant(int value) {
        if (wareHouse != null) {
            wareHouse.initTruckAnimations(value);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int count) {

    }

    /**
     * Screens other than ScreenNoInternet and SaveYourProgressPopUp replace the world entirely.
     * Those two leave the world drawn here, and paintHUD draws their GUI on top.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float fd) {
        if (activeScreen != null && !(activeScreen instanceof ScreenNoInternet) && !(activeScreen instanceof SaveYourProgressPopUp)) {
            activeScreen.paint(polygonSpriteBatch);
        } else {
            render(polygonSpriteBatch);
        }

        if (Game.forceDebug) {
            if (addCoinsButton == null) {
                addCoinsButton = GUIObject.fromTextScaled(1, "ADD COINS", 200, 100, 200, 100, 1f);
            }
            addCoinsButton.draw(polygonSpriteBatch);

            if (consumeButton == null) {
                consumeButton = GUIObject.fromTextScaled(1, "CONSUME", 500, 100, 200, 100, 1f);
            }
            consumeButton.draw(polygonSpriteBatch);
        }

    }

    /**
     * A screen's GUI layer takes the place of the save button, which shows only with no screen and
     * no pop-up. The debug button draws over everything while debug mode is on.
     */
    @Override
    public void paintHUD(PolygonSpriteBatch polygonSpriteBatch) {

        if (activeScreen != null) {
            activeScreen.paintGUI(polygonSpriteBatch);
        } else {
            if (popUps.size() == 0) {
                if (saveProgressButton!=null) {
                    saveProgressButton.draw(polygonSpriteBatch);
                }
            }
        }

        if (Debug.debugMode) debugButton.draw(polygonSpriteBatch);
    }


    /**
     * Uses System.currentTimeMillis, the same clock checkOfflineReward subtracts from.
     */
    @Override
    public void pause() {
        resumeTime = System.currentTimeMillis();
        if (Game.shouldStopOnPauseNotificationScheduling && loaded) scheduleNotification();
    }

    /**
     * A screen takes drags ahead of the input block; gameplay drags move only the scroll point.
     */
    @Override
    public void pointerDragged(int finger, int x, int y) {
        if (activeScreen != null) {
            activeScreen.pointerDragged(finger, x, y);
            return;
        }

        if (inputBlocked) return;
        scrollPoint.pointerDragged(finger, x, y);
    }

    /**
     * An active screen takes the release first, then the rate-me pop-up, then the scroll point. A
     * drag longer than 10 counts as a scroll and stops there. Shorter ones are taps that may hit
     * the debug button and then, unless a pop-up is queued, the gameplay buttons, warehouse boxes
     * and stages.
     */
    @Override
    public void pointerReleased(int finger, int x, int y) {
        if (activeScreen != null) {
            activeScreen.pointerReleased(finger, x, y);
            return;
        }

        if (rateMePopUp.onTouchReleased(x, y)) return;
        scrollPoint.pointerReleased(finger, x, y);
        if (scrollPoint.getDragDistance() > 10) return;
        if (Debug.debugMode && debugButton.containsPoint(x, y)) {
            LevelUpManager.getInstance().resetCurrency();
        }

        if (popUps.size() > 0) {
            return;
        }
        if (removedAdButton != null && Game.shouldShowLevelUpAd() && !Game.removeAdsButtonDisabled)
            removedAdButton.containsPoint(x, y);
        if (GameStorageManager.worldSelectOpened) {
            worldButton.containsPoint(x, y);

            // A tap clears a locked tutorial hint only after the 6 s hold has run out, and only
            // while the hint isn't marked shown.
            if (!GameStorageManager.worldSelectTutorialShown && TutorialManager.getInstance().isActive() && TutorialManager.getInstance().isLocked() && !tutorialHoldTimer.isActive()) {
                TutorialManager.getInstance().clearState();
            }
        }
        luckyWheelButton.containsPoint(x, y);
        warehouseButton.containsPoint(x, y);
        truckButton.containsPoint(x, y);

        achievementButton.containsPoint(x, y);
        if (wareHouse != null) {
            wareHouse.handleBoxClick(x, y);
        }


        stageManager.dispatchRelease(x, y);
    }

    /**
     * When Game.useAdFlow is false, tuning buttons are tested first, even over a screen, and a hit
     * ends handling: damping moves by 50 and acceleration by 0.1 per tap. Then the active screen,
     * debug buttons, rate-me pop-up and front pop-up get the touch in turn, and the screen and
     * both pop-ups can stop it there.
     */
    @Override
    public void pointerPressed(int finger, int x, int y) {
        if (!Game.useAdFlow) {
            if (dampingDecreaseButton.containsPoint(x, y)) {
                scrollPoint.damping -= 50;
                return;
            } else if (dampingIncreaseButton.containsPoint(x, y)) {
                scrollPoint.damping += 50;
                return;
            } else if (accIncreaseButton.containsPoint(x, y)) {
                scrollPoint.acceleration += 0.1f;
                return;
            } else if (accDecreaseButton.containsPoint(x, y)) {
                scrollPoint.acceleration -= 0.1f;
                return;
            }
        }

        if (activeScreen != null) {
            activeScreen.pointerPressed(finger, x, y);
            return;
        }
        if (Game.forceDebug) {
            if (addCoinsButton == null) {
                addCoinsButton = GUIObject.fromTextScaled(1, "ADD COINS", 200, 100, 200, 100, 1f);
            }
            if (consumeButton == null) {
                consumeButton = GUIObject.fromTextScaled(1, "CONSUME", 500, 100, 200, 100, 1f);
            }

            if (addCoinsButton.containsPoint(x, y)) {
                BigDouble admanagerTime = LevelUpManager.getInstance().getNextLevelCost();
                bank.addIncome(admanagerTime, null);
            }

            if (consumeButton.containsPoint(x, y)) {
                ViewWorldSelect.consumeAllPurchases();
            }
        }
        if (rateMePopUp != null && rateMePopUp.onInput(x, y)) {
            return;
        }

        if (popUps != null && popUps.size() > 0) {
            ((GamePlayPopUp) popUps.get(0)).onTouch(x, y);
            return;
        }
        if (wareHouse != null) {
            wareHouse.pointerPressed(x, y);

        }

        // An exception from setPosition is printed, and the press goes on.
        try {
            LevelUpManager.getInstance().setPosition(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveProgressButton!=null) {
             saveProgressButton.containsPoint(x,y);
        }
        // Touches with y below StageManager.viewTop never reach the stages or start a scroll.
        if (y < StageManager.viewTop) return;
        // A stage that handles the press stops it from also starting a scroll drag.
        if (stageManager != null && stageManager.dispatchPress(x, y)) return;
        scrollPoint.pointerPressed(finger, x, y);
    }

}
