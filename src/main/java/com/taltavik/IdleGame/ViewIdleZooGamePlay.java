/*
 * Drives the zoo gameplay view. The constructor shows a loading screen and restores power-up
 * timers. loadGameplay then loads configs and assets, builds the bank, warehouse, stages and
 * buttons, and sets loaded. Each frame, update routes either to an open Screen or to
 * updateGameplay, and paint draws either that screen or the gameplay scene through render. Input
 * goes first to an open screen, then to the rate-me pop-up, the front queued pop-up, the
 * warehouse, the stages and finally the scroll point, while pause and resume measure time away to
 * pay offline earnings and deallocate saves any running power-up time.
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

public class ViewIdleZooGamePlay extends GameView implements AnimationEventListener, GUIObjectEventListener, IViewIdle {

    /**
     * Set to this in loadGameplay; setVariant reaches the warehouse through it rather than through
     * this.
     */
    public static ViewIdleZooGamePlay instance;
    public Bank bank;
    public WareHouse warehouse;
    public StageManager stageManager;
    public MessageQueue messageQueue;
    /**
     * paused blocks scrolling and dragging until unblockInput clears it; loaded becomes true near
     * the end of loadGameplay and gates pause and resume; offlineCheckPending is set by resume and
     * consumed on the next update.
     */
    public boolean paused, loaded, offlineCheckPending;
    /**
     * Queue of GamePlayPopUp; only the element at index 0 is updated, drawn and given touches, so
     * later entries wait until removePopUp takes the front one out.
     */
    public ArrayList popUps;
    public LinkedList coinList;
    public RateMePopUp rateMePopUp;
    /**
     * Holds the value last passed to setSpeed, which getGameSpeed returns.
     */
    public int level = 1;
    /**
     * Static, so the open screen is shared by every instance; while it is non-null, update, paint
     * and pointer input go to it instead of to gameplay.
     */
    public static Screen currentScreen;
    public Screen achievementsScreen;
    public ScreenLoadingIdleFarm loadingScreen;
    /**
     * Drawn in paintHUD only in debug mode; a tap on release resets the level-up currency.
     */
    public final GUIObject debugButton;
    public GUIObjectAnimated removeAdsButton, luckyWheelButton, warehouseButton, truckButton, worldButton, achievementButton;
    public Bone warehouseFeverBone, truckFeverBone, achievementLevelBone;
    /**
     * Wall-clock milliseconds at the last pause, compared with the current time in
     * checkOfflineEarnings.
     */
    public long sessionStart;
    /**
     * A timer is active only while its power-up runs; render then shows its remaining time on the
     * matching fever bone.
     */
    public Timer doubleTruckTimer, doubleStageTimer;
    public final SmoothScrollingPoint scrollPoint;
    public GUIObject addCoinsButton;

    public ViewIdleZooGamePlay() {
        super("Zoo");
        ListsToDisposeLists.setEnabledInternal(true);
        id = 604;
        // The loading screen becomes currentScreen at once, so update and paint go to it until
        // something clears currentScreen.
        showLoadingScreen();
        // Starts the interval that updateGameplay uses to rotate the gameplay recording.
        lastRecordTime = PlatformService.currentTimeMillis();
        GameplayRecorderHandler.startRecording(false);
        debugButton = GUIObject.fromText(567, "NEXT LEVEL", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.15f), (int) (Bitmap.defaultFont.getStringWidth("NEXT LEVEL") + 10), (int) (Bitmap.defaultFont.getLineHeight() + 10));
        // A stored remaining time above zero resumes a power-up that deallocate saved; otherwise a
        // timer of 30 is built but not started, so isActive stays false until startDoubleTruck or
        // startDoubleProduction replaces it.
        if (GameStorageManager.getDoubleTruckCapacityRemainingTime() > 0) {
            doubleTruckTimer = new Timer(GameStorageManager.getDoubleTruckCapacityRemainingTime());
            doubleTruckTimer.start();
        } else {
            doubleTruckTimer = new Timer(30);
        }
        if (GameStorageManager.getDoubleStageProductionRemainingTime() > 0) {
            doubleStageTimer = new Timer(GameStorageManager.getDoubleStageProductionRemainingTime());
            doubleStageTimer.start();
        } else
            doubleStageTimer = new Timer(30);
        // Scroll limits are left unset here; updateScroll sets them from stage heights once stages
        // exist.
        scrollPoint = new SmoothScrollingPoint();
        // addCoinsButton exists only under Game.cheatsEnabled; every use is guarded by the same
        // flag.
        if (Game.cheatsEnabled)
            addCoinsButton = GUIObject.fromTextScaled(1, "ADD COINS", 200, 100, 200, 100, 1.0f);
    }

    /**
     * LevelUpManager is created before the bank and only receives it through setBank, and
     * StageManager needs both bank and warehouse, so this order matters. keyReleased with id 172
     * also calls this, replacing all of these objects.
     */
    private void initGameplay() {
        LevelUpManager.create("", this);
        bank = new Bank();
        LevelUpManager.getInstance().setBank(bank);
        BitmapCacher.loadVfxBitmaps(false);
        BitmapCacher.loadWarningAndGuiResources();
        BitmapCacher.loadMatBitmaps();
        VFX.initVFXPool();
        warehouse = new WareHouse(bank, this);
        // Centres the warehouse horizontally and places it half its collision height down, plus
        // GameGDX.offsetX.
        warehouse.moveTo(GameManager.screenWidth / 2.0f, warehouse.collision.getHeight() / 2.0f + GameGDX.offsetX);
        popUps = new ArrayList();
        stageManager = new StageManager(bank, warehouse);
        coinList = new LinkedList();
        stageManager.reverseDraw = true;
        stageManager.rebuildStages();
    }

    /**
     * Replaces any pending reward notification with one fired Game.rewardNotificationTime hours
     * from now, quoting what the warehouse would pay for that time away. For example, a value of 8
     * gives 8 × 3,600,000 = 28,800,000 ms, so giveTime is 28,800 seconds unless longIdleCapSeconds
     * is lower.
     */
    private void scheduleNotification() {
        NotificationManager.cancelNotification(Game.defaultCode);
        long time = Game.rewardNotificationTime * 3600000L;
        long giveTime = Math.min(time / 1000L, GameStorageManager.longIdleCapSeconds);
        int randVal = PlatformService.randomInt(0, 100);
        String amount = "" + NumberUtils.formatDefault(warehouse.calculateOfflineEarningsFromView(giveTime));
        // A roll above 50 picks the first wording, anything else the second.
        if (randVal > 50) {
            NotificationManager.scheduleNotification(Game.defaultCode, time, "Idle Farming Tycoon", amount + " cash is waiting for you, come now and collect", true);
        } else {
            NotificationManager.scheduleNotification(Game.defaultCode, time, "Idle Farming Tycoon", "You have collected " + amount + " cash, click now to collect", true);
        }
    }

    private void showLoadingScreen() {
        currentScreen = loadingScreen = new ScreenLoadingIdleFarm(400, this);
        loadingScreen.setView(this);
        currentScreen.onEnter();
    }

    /**
     * Sets scroll limits only the first time they are missing, from the summed collision heights
     * of all stages; once limits exist, later stage changes do not alter them here.
     */
    private void updateScroll() {
        if (!scrollPoint.hasLimits()) {
            float totalHeight = 0;
            for (int i = 0; i < stageManager.stages.size(); i++) {
                totalHeight += ((StageAbstract) stageManager.stages.get(i)).getCollisionHeight();
            }
            scrollPoint.setLimits(StageManager.viewTop, GameManager.screenHeight - GameGDX.offsetX, totalHeight, false, false);
        }
    }

    /**
     * Runs one gameplay frame in a fixed order: scroll is applied before stages update, and button
     * positions are read from warehouse bones after warehouse.update, so the buttons follow this
     * frame's warehouse skeleton.
     */
    private void updateGameplay() {
        // Every recordingIntervalSeconds the recording is closed and a new one started, and
        // lastRecordTime marks the new interval.
        if (PlatformService.currentTimeMillis() > lastRecordTime + GameplayRecorderHandler.recordingIntervalSeconds * 1000L) {
            GameplayRecorderHandler.stopRecording(GameplayRecorderHandler.GameplayState.LevelClear);
            GameplayRecorderHandler.startRecording(false);
            lastRecordTime = PlatformService.currentTimeMillis();
        }
        rateMePopUp.cancelTimer();
        messageQueue.update();
        applyScroll();
        stageManager.updateStages();
        warehouse.update();
        updateScroll();
        LevelUpManager.getInstance().updateLevelUp();
        if (popUps.size() > 0) {
            ((GamePlayPopUp) popUps.get(0)).update();
        }
        PopUpManager.getInstance().updateCooldownTimer();
        // Removal goes through the iterator between beginBuffering and endBuffering; a coin that
        // reports shouldRemove is dropped without a final update.
        Iterator<GUICoins> coinIter = coinList.listIterator();
        coinList.beginBuffering();
        while (coinIter.hasNext()) {
            GUICoins coin = coinIter.next();
            if (coin.shouldRemove())
                coinIter.remove();
            else coin.update();
        }
        coinList.endBuffering();

        if (removeAdsButton != null && !Game.adsDisabled) {
            removeAdsButton.setPosition(warehouse.removedAdBone.getWorldX(), warehouse.removedAdBone.getWorldY());
            removeAdsButton.skeleton.skeleton.getRootBone().setScale(warehouse.removedAdBone.getScaleX());
            removeAdsButton.update();
        }
        worldButton.update();
        worldButton.setPosition(warehouse.worldBone.getWorldX(), warehouse.worldBone.getWorldY());
        achievementButton.update();
        achievementButton.setPosition(warehouse.achievementBone.getWorldX(), warehouse.achievementBone.getWorldY());
        luckyWheelButton.setPosition(warehouse.luckyWheelBone.getWorldX(), warehouse.luckyWheelBone.getWorldY());
        luckyWheelButton.skeleton.skeleton.getRootBone().setScale(warehouse.luckyWheelBone.getScaleX());
        luckyWheelButton.update();

        // State 3 is the looping active animation from createButtons; the button switches into it
        // once while the boost runs and back to state 1 once it ends, so the animation is not
        // restarted every frame.
        if (isDoubleProductionActive()) {
            if (warehouseButton.getState() != 3)
                warehouseButton.setStateLooping(3, true);
        } else if (warehouseButton.getState() == 3) {
            warehouseButton.setStateLooping(1, true);
        }
        warehouseButton.setPosition(warehouse.warehouseProductionBone.getWorldX(), warehouse.warehouseProductionBone.getWorldY());
        warehouseButton.skeleton.skeleton.getRootBone().setScale(warehouse.warehouseProductionBone.getScaleX());
        warehouseButton.update();

        if (isDoubleTruckActive()) {
            if (truckButton.getState() != 3)
                truckButton.setStateLooping(3, true);
        } else if (truckButton.getState() == 3) {
            truckButton.setStateLooping(1, true);
        }
        truckButton.setPosition(warehouse.truckProductionBone.getWorldX(), warehouse.truckProductionBone.getWorldY());
        truckButton.skeleton.skeleton.getRootBone().setScale(warehouse.truckProductionBone.getScaleX());
        truckButton.update();

        TutorialManager.getInstance().update();

        VFXManager.getInstance().updateAll();
        // When a timer finishes this frame, its button returns to state 1 and the timer is
        // stopped, so isActive is false for render and later frames.
        if (doubleStageTimer.update()) {
            warehouseButton.setStateLooping(1, true);
            doubleStageTimer.stop();
        }
        if (doubleTruckTimer.update()) {
            truckButton.setStateLooping(1, true);
            doubleTruckTimer.stop();
        }
        // The level-up badge attachment shows only while at least one achievement is unlocked;
        // render draws the count on the same bone.
        if (AchievementTracker.countUnlocked() > 0)
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", "levelUpIcon");
        else
            achievementButton.skeleton.skeleton.setAttachment("levelUpIcon", null);
    }

    /**
     * Pays offline earnings after a return from the background; update calls it once resume has
     * set offlineCheckPending.
     */
    private void checkOfflineEarnings() {
        long now = System.currentTimeMillis();
        // sessionStart is set only in pause, so this is the whole seconds spent in the
        // background; integer division drops the remainder, e.g. 90,500 ms gives 90.
        long offline = (now - sessionStart) / 1000;
        // A zero or negative span, or any absence shorter than shortIdleCapSeconds, pays nothing.
        if (offline <= 0 || offline < GameStorageManager.shortIdleCapSeconds)
            return;
        // Payment is capped at mediumIdleCapSeconds, but the pop-up also receives the raw seconds;
        // for example, 10,000 seconds away with a 7,200 cap pays for 7,200 and reports 10,000.
        offline = Math.min(offline, GameStorageManager.mediumIdleCapSeconds);
        BigDouble offlineAmount = warehouse.calculateOfflineEarnings(offline, this);
        // NaN or infinite earnings skip the pop-up entirely.
        if (!BigDouble.isNaN(offlineAmount) && !BigDouble.isInfinite(offlineAmount)) {
            PopUpManager.getInstance().showComeBackReward(bank, offlineAmount, offline, (now - sessionStart) / 1000, true, this);
        }
    }

    @Override
    public int getGameSpeed() {
        return level;
    }

    @Override
    public boolean onGUIObjectExited(GUIObject o) {
        return false;
    }

    /**
     * Builds six skeleton buttons, each with its own SpineSkeleton over the shared
     * gameplayButtonsSkeleton data. The four names map to states 0 to 3, where index 2 is the
     * pressed look and index 3 the active look used by the warehouse and truck buttons. Ids 123 to
     * 128 are what onGUIObjectClicked matches on.
     */
    public void createButtons() {
        removeAdsButton = GUIObjectAnimated.createFromSkeleton(123, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.1f,
                new String[]{"removedAd", "removedAd", "removedAdPreassed", "removedAdPreassed"}, this);
        luckyWheelButton = GUIObjectAnimated.createFromSkeleton(124, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.1f,
                new String[]{"luckyWheel", "luckyWheel", "luckyWheelPreassed", "luckyWheelPreassed"}, this);
        warehouseButton = GUIObjectAnimated.createFromSkeleton(125, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.2f,
                new String[]{"warehouseOverallProduction", "warehouseOverallProduction", "warehouseOverallProductionPreassed", "warehouseOverallProductionActive"}, this);
        // The bones found here anchor text drawn in render: the remaining boost times and the
        // unlocked-achievement count.
        warehouseFeverBone = warehouseButton.skeleton.skeleton.findBone("feverTime");
        truckButton = GUIObjectAnimated.createFromSkeleton(126, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.2f,
                new String[]{"truckOverallProduction", "truckOverallProduction", "truckOverallProductionPreassed", "truckOverallProductionActive"}, this);
        truckFeverBone = truckButton.skeleton.skeleton.findBone("feverTime");
        worldButton = GUIObjectAnimated.createFromSkeleton(127, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.3f,
                new String[]{"world", "world", "worldPreassed", "worldPreassed"}, this);
        achievementButton = GUIObjectAnimated.createFromSkeleton(128, new SpineSkeleton(this, BitmapCacher.gameplayButtonsSkeleton), GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.3f,
                new String[]{"achievement", "achievement", "achievementPreassed", "achievementPreassed"}, this);
        achievementLevelBone = achievementButton.skeleton.skeleton.findBone("levelUpIcon");
    }

    /**
     * Pauses the open screen and clears it, handing update and paint back to gameplay.
     */
    @Override
    public void dismissScreen() {
        if (currentScreen != null)
            currentScreen.onPause();
        currentScreen = null;
    }

    /**
     * While paused, the scroll point neither advances nor moves the stages.
     */
    public void applyScroll() {
        if (paused)
            return;
        scrollPoint.update();
        stageManager.scroll(scrollPoint.getPosition());
    }

    @Override
    public void addStageFloatingText(String text, float x, float y, int r, int g, int b, float scale, StageAbstract stage) {
        messageQueue.addWithStage(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale, stage);
    }

    /**
     * Matches the clicked object by id. The achievements screen becomes currentScreen and is
     * entered, and both production buttons open the same pop-up, with 1 for stage production and 2
     * for truck capacity. Returns false in every case.
     */
    @Override
    public boolean onGUIObjectClicked(GUIObject o) {
        if (o.getId() == worldButton.getId()) {
            Game.updateViewState(602);
        } else if (o.getId() == achievementButton.getId()) {
            currentScreen = achievementsScreen;
            currentScreen.onEnter();
        } else if (o.getId() == removeAdsButton.getId()) {
            PopUpManager.getInstance().showRemoveAds();
        } else if (o.getId() == luckyWheelButton.getId()) {
            PopUpManager.getInstance().showRewardWheel();
        } else if (o.getId() == warehouseButton.getId()) {
            PopUpManager.getInstance().showDoubleOverAllProduction(1);
        } else if (o.getId() == truckButton.getId()) {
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

    /**
     * Replaces the stage timer with a fresh one from the power-ups config, so any time left on a
     * running boost is discarded, not added.
     */
    @Override
    public void startDoubleProduction() {
        float duration = getDoubleProductionDuration(GameConfigManager.getPowerUpsConfig());
        doubleStageTimer = new Timer(duration);
        doubleStageTimer.start();
    }

    @Override
    public void showWarehouseLevelUp() {
        warehouse.showLevelUpEffect();
    }

    public static long lastRecordTime;

    @Override
    public float getCoinCounterX() {
        return warehouse.getEarnedCoinX();
    }

    /**
     * Warehouse and level-up progress are saved only once both warehouse and stageManager exist;
     * achievements update regardless.
     */
    @Override
    public void saveProgress() {
        if (warehouse != null && stageManager != null) {
            warehouse.saveProgress();
            LevelUpManager.getInstance().saveProgress();
        }
        AchievementTracker.updateAll();
    }

    /**
     * Falls back to 30 when the config lacks doubleTruckCapacityTimer or it is not numeric,
     * printing the JSONException.
     */
    @Override
    public float getDoubleTruckDuration(JSONObject config) {
        float duration = 30;
        try {
            duration = ((float) config.getDouble("doubleTruckCapacityTimer"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public void onWarehouseIdle() {
        warehouse.onIdleHook();
    }

    /**
     * As with startDoubleProduction, any time left on the previous truck timer is discarded.
     */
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

    /**
     * Clears only screen 424, and unlike dismissScreen it does not call onPause.
     */
    @Override
    public void dismiss() {
        if (currentScreen != null && currentScreen.id == 424)
            currentScreen = null;
    }

    @Override
    public Screen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Priority rises from 9 to 10 while screen 424 is open.
     */
    @Override
    public int getPriority() {
        if (currentScreen != null && currentScreen.id == 424)
            return 10;
        return 9;
    }

    /**
     * Draws back to front: stages, warehouse, floating text, buttons, level-up and tutorial
     * layers, counters, the front pop-up over a dim layer, coins, and finally the rate-me pop-up
     * and the scroll point.
     */
    @Override
    public void render(PolygonSpriteBatch g) {
        stageManager.paintStages(g, Point.ZERO);
        warehouse.paint(g, Point.ZERO);
        messageQueue.draw(g);
        if (removeAdsButton != null && Game.shouldShowLevelUpAd()) removeAdsButton.draw(g);
        luckyWheelButton.draw(g);
        warehouseButton.draw(g);
        truckButton.draw(g);
        worldButton.draw(g);
        achievementButton.draw(g);
        LevelUpManager.getInstance().paint(g);
        TutorialManager.getInstance().paint(g);
        int achievementLevel = AchievementTracker.countUnlocked();
        if (achievementLevel > 0) {
            Game.buttonFont.drawString(g, achievementLevel + "", achievementLevelBone.getWorldX(), achievementLevelBone.getWorldY(), achievementLevelBone.getScaleX());
        }
        if (isDoubleProductionActive()) {
            // The cast applies before the multiply, so 12.7 remaining becomes 12 and then 12,000
            // ms, and the shown time drops in whole steps.
            Game.blackFontLarge.drawString(g, Time.formatTime((long) doubleStageTimer.getRemainingTime() * 1000), warehouseFeverBone.getWorldX(), warehouseFeverBone.getWorldY(), warehouseFeverBone.getScaleX());
        }
        if (isDoubleTruckActive()) {
            Game.blackFontLarge.drawString(g, Time.formatTime((long) doubleTruckTimer.getRemainingTime() * 1000), truckFeverBone.getWorldX(), truckFeverBone.getWorldY(), truckFeverBone.getScaleX());
        }
        if (popUps.size() > 0) {
            // The dim rectangle starts at -20% and spans 140% of each screen size, so a 1000-wide
            // screen is covered from -200 to 1200, overlapping every edge.
            Bitmap.fillRect(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 150);
            BurstingConfettiGenerator.getInstance().render(g);
            ((GamePlayPopUp) popUps.get(0)).render(g);
        }
        // Coins are painted after the pop-up, so they appear over it.
        Iterator coinIter = coinList.listIterator();
        coinList.beginBuffering();
        while (coinIter.hasNext()) {
            ((GUICoins) coinIter.next()).paint(g, Point.ZERO);
        }
        coinList.endBuffering();
        // VFX and coin bursts draw only with no screen open; paint also calls render under
        // ScreenNoInternet, and in that case they are skipped.
        if (currentScreen == null) {
            VFXManager.getInstance().paint3(g, Point.ZERO);
            BurstingCoinGenerator.getInstance().render(g);
        }
        rateMePopUp.draw(g);
        scrollPoint.paint(g);
    }

    /**
     * Removing the front pop-up lets the next queued one be shown.
     */
    @Override
    public void removePopUp(GamePlayPopUp popUp) {
        popUps.remove(popUp);
    }

    @Override
    public void resetScroll() {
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

    /**
     * Id 150 is handled only inside the Game.cheatsEnabled block.
     */
    @Override
    public void keyReleased(int id, int value1) {
        if (id == 172) {
            initGameplay();
        }
        if (Game.cheatsEnabled) {
            // Credits the unlock cost of the stage before StageManager.cursor, only when
            // Game.cheatsEnabled.
            if (id == 150) {
                BigDouble value = StageAbstract.computeStageCost(StageManager.cursor - 1);
                bank.addIncome(value, null);
            }
        }
    }

    /**
     * Releases screens and buttons, nulling each one, then stores each boost timer's remaining
     * time, or 0 when inactive, so the constructor can resume it.
     */
    @Override
    public void deallocate() {
        if (achievementsScreen != null)
            achievementsScreen.deallocate();
        achievementsScreen = null;
        if (currentScreen != null)
            currentScreen.deallocate();
        currentScreen = null;
        if (loadingScreen != null)
            loadingScreen.deallocate();
        loadingScreen = null;
        if (removeAdsButton != null)
            removeAdsButton.deallocate();
        removeAdsButton = null;
        if (luckyWheelButton != null)
            luckyWheelButton.deallocate();
        luckyWheelButton = null;
        if (warehouseButton != null)
            warehouseButton.deallocate();
        warehouseButton = null;
        if (truckButton != null)
            truckButton.deallocate();
        truckButton = null;
        if (worldButton != null)
            worldButton.deallocate();
        worldButton = null;
        if (achievementButton != null)
            achievementButton.deallocate();
        achievementButton = null;
        // stageManager is not null-checked here, so this needs loadGameplay to have run.
        stageManager.deallocate();
        DeallocateStatic.deallocateAll();
        // Persist the remaining power-up time so it continues on the next launch
        if (doubleStageTimer.isActive())
            GameStorageManager.setDoubleStageProductionRemainingTime(doubleStageTimer.getRemainingTime());
        else GameStorageManager.setDoubleStageProductionRemainingTime(0);
        if (doubleTruckTimer.isActive()) {
            GameStorageManager.setDoubleTruckCapacityRemainingTime(doubleTruckTimer.getRemainingTime());
        } else GameStorageManager.setDoubleTruckCapacityRemainingTime(0);
    }

    @Override
    public void pointerMoved(int fromState, int toState) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int fromState, int toState) {
    }

    @Override
    public ArrayList getItems() {
        return popUps;
    }

    /**
     * Returns zero before loadGameplay has built the stage manager.
     */
    @Override
    public BigDouble getProductionRate() {
        if (stageManager != null)
            return stageManager.calculateProductionRate();
        return new BigDouble(0.0);
    }

    @Override
    public void backPressed() {
        if (currentScreen != null)
            currentScreen.onExit();
    }

    /**
     * ScreenNoInternet is the one screen drawn over live gameplay: render runs beneath it and
     * paintHUD draws its GUI. The add-coins button is drawn on top in both branches.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, float gameAlpha) {
        if (currentScreen != null && !(currentScreen instanceof ScreenNoInternet)) {
            currentScreen.paint(batch);
        } else
            render(batch);
        if (Game.cheatsEnabled)
            addCoinsButton.draw(batch);
    }

    @Override
    public void paint3D(ModelBatch g3) {
    }

    /**
     * Queuing a pop-up that is already present is ignored, so each appears once.
     */
    @Override
    public void queuePopUp(GamePlayPopUp popUp) {
        if (!popUps.contains(popUp))
            popUps.add(popUp);
    }

    @Override
    public void paintHUD(PolygonSpriteBatch g) {
        if (currentScreen != null)
            currentScreen.paintGUI(g);
        if (Debug.debugMode) {
            debugButton.draw(g);
        }
    }

    /**
     * Stamps the time of leaving so checkOfflineEarnings can measure the absence; scheduling needs
     * loaded because scheduleNotification reads the warehouse.
     */
    @Override
    public void pause() {
        sessionStart = System.currentTimeMillis();
        if (Game.shouldStopOnPauseNotificationScheduling && loaded)
            scheduleNotification();
    }

    @Override
    public void onEvent(int msg, String params) {

    }

    @Override
    public float getDoubleProductionDuration(JSONObject config) {
        float duration = 30;
        try {
            duration = ((float) config.getDouble("doubleStageProductionTimer"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Loads in a fixed order and sets instance before configs and assets exist. The world, config
     * and achievements all use the zoo_ prefix.
     */
    @Override
    public void loadGameplay() {
        MusicManager.startPlaylist(new String[]{"audio/music/menuMusic/menuMusic.ogg", "audio/music/menuMusic/menuMusic7.ogg", "audio/music/menuMusic/menuMusic11.ogg", "audio/music/menuMusic/menuMusic2.ogg", "audio/music/menuMusic/menuMusic3.ogg", "audio/music/menuMusic/menuMusic8.ogg", "audio/music/menuMusic/menuMusic10.ogg", "audio/music/menuMusic/menuMusic9.ogg"});
        try {
            Game.initAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingScreen.setProgress(10);
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        instance = this;
        SoundManager.loadAnimalSounds();
        // Blocks the calling thread for 5000 ms when remote config is not ready; the config is
        // loaded only after this.
        if (!Game.isRemoteConfigReady) {
            PlatformService.sleep(5000);
        }
        GameStorageManager.loadWorld("zoo_");
        GameConfigManager.loadConfig("zoo_");
        AchievementTracker.init("zoo_",this);
        achievementsScreen = new ScreenAchievements(423, this);
        loadingScreen.setProgress(10);
        loadingScreen.setProgress(20);
        BitmapCacher.loadPrimaryAssets();
        loadingScreen.setProgress(45);
        BitmapCacher.loadSecondaryAssets();
        loadingScreen.setProgress(50);
        BitmapCacher.loadPopUpSkeletons();
        loadingScreen.setProgress(80);
        BitmapCacher.loadTutorialSkeleton();
        // initGameplay runs after the asset loads above, and rateMePopUp is built only after it,
        // from the bank that initGameplay creates.
        initGameplay();
        loadingScreen.setProgress(95);
        rateMePopUp = new RateMePopUp(bank);
        GUICoins.initPool();
        messageQueue = new MessageQueue();
        loadingScreen.setProgress(100);
        paused = false;
        createButtons();
        // Set only after every asset and object exists; resume and pause check it
        // before touching the warehouse.
        loaded = true;
        // A cold start pays offline earnings only after at least productionBoostSeconds away,
        // capped at longIdleCapSeconds, and passes false where checkOfflineEarnings passes true.
        long elapsed = GameStorageManager.getElapsedSeconds();
        if (elapsed >= GameStorageManager.productionBoostSeconds) {
            long offline = Math.min(elapsed, GameStorageManager.longIdleCapSeconds);
            BigDouble amount = warehouse.calculateOfflineEarnings(offline, this);
            if (!BigDouble.isNaN(amount) && !BigDouble.isInfinite(amount)) {
                PopUpManager.getInstance().showComeBackReward(bank, amount, offline, elapsed, false, this);
            }
        }
    }

    /**
     * An open screen takes the drag; otherwise the drag scrolls unless paused.
     */
    @Override
    public void pointerDragged(int p, int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerDragged(p, x, y);
            return;
        }
        if (paused) return;
        scrollPoint.pointerDragged(p, x, y);
    }

    @Override
    public void setSpeed(int speed) {
        // Speed 1 resumes level-up timers with button state 3; any other speed pauses them with
        // state 1. getGameSpeed returns the stored speed.
        if (speed != 1) {
            // warehouse.feverButton is used in both branches, so this needs loadGameplay to have
            // built the warehouse.
            LevelUpManager.getInstance().pauseTimers();
            warehouse.feverButton.setState(1);
        } else {
            LevelUpManager.getInstance().resetTimers();
            warehouse.feverButton.setState(3);
        }
        level = speed;
    }

    /**
     * The add-coins check does not consume the touch, so the same press still goes on to the
     * rate-me pop-up, the front pop-up, the warehouse and, when y is at least
     * StageManager.viewTop, the stages and then the scroll point.
     */
    @Override
    public void pointerPressed(int p, int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerPressed(p, x, y);
            return;
        }
        if (Game.cheatsEnabled && addCoinsButton.containsPoint(x, y)) {
            // Credits the cost of the next level.
            BigDouble value = LevelUpManager.getInstance().getNextLevelCost();
            bank.addIncome(value, null);
        }

        if (rateMePopUp.onInput(x, y))
            return;
        if (popUps.size() > 0) {
            ((GamePlayPopUp) popUps.get(0)).onTouch(x, y);
            return;
        }
        warehouse.pointerPressed(x, y);
        LevelUpManager.getInstance().setPosition(x, y);
        if (y < StageManager.viewTop)
            return;
        if (stageManager.dispatchPress(x, y))
            return;
        scrollPoint.pointerPressed(p, x, y);
    }

    @Override
    public float getGemCounterY() {
        return warehouse.gemsBone.getWorldY();
    }

    /**
     * A release after more than 10 of drag distance counts as a scroll and triggers nothing else;
     * an open pop-up stops the warehouse, buttons and stages from seeing the release.
     */
    @Override
    public void pointerReleased(int p, int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerReleased(p, x, y);
            return;
        }
        if (rateMePopUp.onTouchReleased(x, y))
            return;
        scrollPoint.pointerReleased(p, x, y);
        if (scrollPoint.getDragDistance() > 10)
            return;
        if (Debug.debugMode && debugButton.containsPoint(x, y)) {
            LevelUpManager.getInstance().resetCurrency();
        }
        if (popUps.size() > 0)
            return;
        if (warehouse != null) {
            warehouse.handleBoxClick(x, y);
        }
        if (removeAdsButton != null && Game.shouldShowLevelUpAd()) {
            // The booleans that containsPoint returns are not used here.
            removeAdsButton.containsPoint(x, y);
        }
        worldButton.containsPoint(x, y);
        luckyWheelButton.containsPoint(x, y);
        warehouseButton.containsPoint(x, y);
        truckButton.containsPoint(x, y);
        achievementButton.containsPoint(x, y);
        stageManager.dispatchRelease(x, y);
    }

    @Override
    public void addCoinEmitter(float x, float y, float scale) {
        // generateCoin can return null, and then nothing is added.
        GUICoins coin = GUICoins.generateCoin(x, y, scale);
        if (coin != null)
            coinList.add(coin);
    }

    @Override
    public void addGemEmitter(float x, float y) {
        GUICoins coin = GUICoins.generateGems(x, y, 0.3f);
        if (coin != null)
            coinList.add(coin);
    }

    /**
     * After a requested reward, the flag is cleared and no offline check runs; otherwise the check
     * is deferred to the next update.
     */
    @Override
    public void resume() {
        if (loaded) {
            if (Game.isRewardRequested) {
                Game.isRewardRequested = false;
                return;
            }
            offlineCheckPending = true;
        }
    }

    @Override
    public float getCoinCounterY() {
        return warehouse.getEarnedCoinY();
    }

    @Override
    public float getGemCounterX() {
        return warehouse.gemsBone.getWorldX();
    }

    @Override
    public void addCoinEmitter(float x, float y) {
        GUICoins coin = GUICoins.generateCoin(x, y, 0.3f);
        if (coin != null)
            coinList.add(coin);
    }

    @Override
    public void setVariant(int variant) {
        // Goes through the static instance, so it does nothing until loadGameplay has set instance
        // and built its warehouse.
        if (instance != null && instance.warehouse != null)
            instance.warehouse.initTruckAnimations(variant);
    }

    @Override
    public void addFloatingText(String text, float x, float y, int r, int g, int b, float scale) {
        messageQueue.add(text, 1000, new Point(x, y), new Point(0, -1.5f), r, g, b, scale);
    }

    /**
     * The previous screen gets no onPause or onExit here.
     */
    @Override
    public void setCurrentScreen(Screen screen) {
        currentScreen = screen;
        if (currentScreen != null)
            currentScreen.onEnter();
    }

    /**
     * With no screen open, the full gameplay frame runs; the pending offline check runs after this
     * frame's update in every branch.
     */
    @Override
    public void update() {
        // Screen 423 keeps VFX and the burst generators animating while it is open.
        if (currentScreen == null) {
            updateGameplay();
            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();
        } else if (currentScreen.id == 423) {
            VFXManager.getInstance().updateAll();
            BurstingConfettiGenerator.getInstance().update3();
            BurstingCoinGenerator.getInstance().update2();
            currentScreen.update();
        } else
            currentScreen.update();
        if (offlineCheckPending) {
            checkOfflineEarnings();
            offlineCheckPending = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] result) {
        // Forwarded to LevelUpManager only while a screen is open; otherwise the result is
        // dropped.
        if (currentScreen != null)
            LevelUpManager.getInstance().onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void animationEventOfSkeleton(int id, float time, String event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
    }
}
