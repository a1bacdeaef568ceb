/*
 * Alongside the pop-up instances it holds, a shared cooldown timer is started once during the
 * first session. While that cooldown runs, the reward-related show methods pass false as their
 * flag, and updateCooldownTimer must be ticked for the cooldown to end. Most show methods reach
 * the view through LevelUpManager.getInstance, so that manager must be created first.
 */
package com.taltavik.IdleGame;

import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.ComeBackRewardPopUp;
import com.taltavik.IdleGame.popUps.DoubleOverAllProductionPopUp;
import com.taltavik.IdleGame.popUps.DoubleProductionGiftPopUp;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.popUps.GoldenEggPopUp;
import com.taltavik.IdleGame.popUps.GoldenEggPopUpAD;
import com.taltavik.IdleGame.popUps.LevelUpPopUp;
import com.taltavik.IdleGame.popUps.PowerUpPopUp;
import com.taltavik.IdleGame.popUps.RemoveAdsPopUP;
import com.taltavik.IdleGame.popUps.ResetPopUp;
import com.taltavik.IdleGame.popUps.RewardWheelPopUp;
import com.taltavik.IdleGame.popUps.TruckSelectPopUp;
import com.taltavik.IdleGame.popUps.UnlockPopUp;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Holds one shared instance of each pop-up. getInstance builds them lazily and reset or
 * clearPopUps drops them. Every show method except showGamePlay prepares its pop-up and passes it
 * to view.queuePopUp.
 */
public class PopUpManager {
    public static PopUpManager instance;
    public static RemoveAdsPopUP removeAdsPopUp;
    public static UnlockPopUp unlockPopUp;
    public static ResetPopUp resetPopUp;
    public static GoldenEggPopUp goldenEggPopUp;
    public static GoldenEggPopUpAD goldenEggADPopUp;
    public static TruckSelectPopUp truckSelectPopUp;
    public static RewardWheelPopUp rewardWheelPopUp;
    public static DoubleProductionGiftPopUp doubleProductionGiftPopUp;
    public static DoubleOverAllProductionPopUp doubleOverAllProductionPopUp;
    public static ComeBackRewardPopUp comeBackRewardPopUp;
    public static LevelUpPopUp levelUpPopUp;
    /**
     * Static and final, so it survives reset and clearPopUps; its duration is replaced from config
     * when the cooldown starts.
     */
    public static final Timer cooldownTimer = new Timer(300);
    /**
     * Never cleared, so the cooldown starts at most once per process, and only when the session
     * count is 1.
     */
    public static boolean timerConfigured = false;

    public PopUpManager() {
        removeAdsPopUp = new RemoveAdsPopUP();
        unlockPopUp = new UnlockPopUp();
        resetPopUp = new ResetPopUp();
        goldenEggPopUp = new GoldenEggPopUp();
        goldenEggADPopUp = new GoldenEggPopUpAD();
        comeBackRewardPopUp = new ComeBackRewardPopUp();
        levelUpPopUp = new LevelUpPopUp();
        truckSelectPopUp = new TruckSelectPopUp();
        rewardWheelPopUp = new RewardWheelPopUp();
        doubleProductionGiftPopUp = new DoubleProductionGiftPopUp();
        doubleOverAllProductionPopUp = new DoubleOverAllProductionPopUp();
        if(ExtensionManager.sessionCount == 1 && !timerConfigured) {
            timerConfigured = true;
            cooldownTimer.setDuration(GameConfigManager.getAdIgnoreTimer());
            cooldownTimer.start();
        }
    }

    /**
     * Drops the instance and every pop-up; the next getInstance call builds fresh pop-ups.
     */
    public static void reset() {
        instance = null;
        clearPopUps();
    }

    public static PopUpManager getInstance() {
        if (instance == null)
            instance = new PopUpManager();
        return instance;
    }

    /**
     * Uses the view passed in instead of LevelUpManager's view. The reward flag is true only when
     * no cooldown is running.
     */
    public void showComeBackReward(Bank bank, BigDouble value, long totalDuration, long maxDuration, boolean freeDoubleButton, IViewIdle view) {
        comeBackRewardPopUp.initialize();
        comeBackRewardPopUp.loadConfig();
        comeBackRewardPopUp.setRewardData(bank, value, !cooldownTimer.isActive(), totalDuration, maxDuration, freeDoubleButton);
        view.queuePopUp(comeBackRewardPopUp);
    }

    /**
     * Like the show methods below, this throws if LevelUpManager has not been created, since it
     * queues through LevelUpManager.getInstance().view.
     */
    public void showDoubleProductionGift(StageAbstract stage) {
        doubleProductionGiftPopUp.initialize();
        doubleProductionGiftPopUp.loadGiftAmount();
        doubleProductionGiftPopUp.setStage(stage);
        LevelUpManager.getInstance().view.queuePopUp(doubleProductionGiftPopUp);
    }

    /**
     * The ad and non-ad golden egg pop-ups are prepared through different call sequences before
     * being queued.
     */
    public void showGoldenEgg(boolean isFreeReset, boolean isADEgg) {
        if(isADEgg) {
            goldenEggADPopUp.init();
            goldenEggADPopUp.loadConfig();
            goldenEggADPopUp.resetPopUp(isFreeReset);
            LevelUpManager.getInstance().view.queuePopUp(goldenEggADPopUp);
        }else {
            goldenEggPopUp.show();
            goldenEggPopUp.loadCost();
            goldenEggPopUp.reset(isFreeReset);
            LevelUpManager.getInstance().view.queuePopUp(goldenEggPopUp);
        }
    }

    public void showLevelUp(Bank bank, BigDouble value) {
        LevelUpPopUp.loadRewardConfig();
        levelUpPopUp.setCoinsReward(bank, value, !cooldownTimer.isActive());
        LevelUpManager.getInstance().view.queuePopUp(levelUpPopUp);
    }

    public void showDoubleOverAllProduction(int type) {
        doubleOverAllProductionPopUp.setPopupType(type);
        doubleOverAllProductionPopUp.initialize();
        LevelUpManager.getInstance().view.queuePopUp(doubleOverAllProductionPopUp);


    }

    /**
     * Unlike the other show methods, this builds a new PowerUpPopUp on every call.
     */
    public void showPowerUp(BigDouble value, String type, boolean isAd) {
        PowerUpPopUp powerUpPopUp = new PowerUpPopUp(isAd);
        powerUpPopUp.setRewardType(type);
        powerUpPopUp.loadCost();
        powerUpPopUp.init();
        powerUpPopUp.configure(null, value, !cooldownTimer.isActive());
        LevelUpManager.getInstance().view.queuePopUp(powerUpPopUp);
    }

    public void showRemoveAds() {
        removeAdsPopUp.setState(0);
        LevelUpManager.getInstance().view.queuePopUp(removeAdsPopUp);
    }

    public void showReset(StageAbstract stage) {
        resetPopUp.init();
        resetPopUp.loadConfig();
        resetPopUp.setStage(stage);
        resetPopUp.setState(0);
        LevelUpManager.getInstance().view.queuePopUp(resetPopUp);
    }

    public void showRewardWheel() {
        rewardWheelPopUp.init();
        rewardWheelPopUp.loadConfig();
        rewardWheelPopUp.start();
        LevelUpManager.getInstance().view.queuePopUp(rewardWheelPopUp);
    }

    public void showTruckSelect(int truckLevel) {
        truckSelectPopUp.init();
        truckSelectPopUp.loadConfig();
        truckSelectPopUp.setTruckLevel(truckLevel);
        LevelUpManager.getInstance().view.queuePopUp(truckSelectPopUp);
    }

    public void showUnlock(StageAbstract stage) {
        unlockPopUp.setStage(stage);
        unlockPopUp.setState(0);
        unlockPopUp.resetSkeleton();
        LevelUpManager.getInstance().view.queuePopUp(unlockPopUp);
    }

    /**
     * Removes the given pop-up from the view instead of queuing it.
     */
    public void showGamePlay(GamePlayPopUp gamePlayPopUp) {
        LevelUpManager.getInstance().view.removePopUp(gamePlayPopUp);
    }

    /**
     * Static pop-up fields stay null until getInstance constructs a new instance.
     */
    public static void clearPopUps() {
        instance = null;
        rewardWheelPopUp = null;
        truckSelectPopUp = null;
        unlockPopUp = null;
        removeAdsPopUp = null;
        resetPopUp = null;
        goldenEggPopUp = null;
        goldenEggADPopUp = null;
        comeBackRewardPopUp = null;
        levelUpPopUp = null;
        doubleProductionGiftPopUp = null;
        doubleOverAllProductionPopUp = null;
    }

    /**
     * Stops the cooldown once update reports it finished, after which show methods pass true as
     * their reward flag.
     */
    public void updateCooldownTimer(){
        if(cooldownTimer.update()){
            cooldownTimer.stop();
        }
    }

    public static class PopUpNames {
    }
}
