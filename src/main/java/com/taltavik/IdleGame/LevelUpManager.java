/*
 * Tracks the player's level and currency. Earned currency builds up until it covers the next level
 * cost; the cost is then paid, a level-up pop-up is shown and an analytics event is queued. The
 * class also schedules spawns for four power-ups, each driven by its own timer, whose first
 * interval differs from later ones; "first shown" flags are persisted so that sequence survives
 * restarts. updateLevelUp is the per-tick driver, paint and setPosition forward drawing and
 * touches to the power-ups, and the single instance is made with create and fetched with
 * getInstance, which throws until create runs.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelUpManager {
    public static LevelUpManager instance;
    public final String saveKeyPrefix;
    public int level = 1;
    public IViewIdle view;
    public BigDouble earnedCurrency;
    public Bank bank;
    public PowerUp coinPowerUp;
    public PowerUp speedUpPowerUp;
    public PowerUpGoldenEgg goldenEggPowerUp;
    public PowerUpGoldenEgg goldenEggADPowerUp;
    /**
     * Built-in delays that are used only when the power-up config lacks the matching key; the
     * constructor replaces them with config values.
     */
    public float firstPowerUpADDelay = 45;
    public float everyOtherPowerUpADDelay = 100;
    public float firstPowerUpDelay = 45;
    public float everyOtherPowerUpDelay = 60;
    public float firstGoldenEggDelay = 150;
    public float everyOtherGoldenEggDelay = 750;
    public float firstGoldenEggADDelay = 200;
    public float everyOtherGoldenEggADDelay = 750;
    /**
     * Each flag mirrors a Storage key of the same name under saveKeyPrefix and selects a first or
     * later spawn in updateLevelUp.
     */
    public boolean firstADPowerUpShown = false;
    public boolean secondADPowerUpShown = false;
    public boolean firstPowerUpShown = false;
    public boolean secondPowerUpShown = false;
    public boolean firstGoldenEggShown = false;
    public boolean firstGoldenEggADShown = false;
    public Timer powerUpADTimer;
    public Timer powerUpTimer;
    public Timer speedUpTimer;
    public Timer goldenEggTimer;
    public Timer goldenEggADTimer;
    public float defaultSpeedUpDuration = 30;
    /**
     * Period between Level_Clear dispatches while queued events remain; started on each level-up.
     */
    public Timer analyticsTimer = new Timer(2);
    /**
     * Queue of pending Level_Clear parameter maps, oldest at index 0, filled by trackLevelUpEvent
     * and drained by sendLevelClearEvent.
     */
    public ArrayList<DictionaryKeyValue<String, Object>> analyticsEvents = new ArrayList<>();

    /**
     * Count of background send threads still running; sendLevelClearEvent starts no new thread
     * once this reaches maxPendingLevelClears.
     */
    public int pendingLevelClears = 0;
    public final int maxPendingLevelClears = 10;

    public LevelUpManager(String saveKeyPrefix, IViewIdle view) {
        this.saveKeyPrefix = saveKeyPrefix;
        this.view = view;
        level = 1;
        earnedCurrency = new BigDouble(0);
        // Overwrites the level and currency just set with saved values, which default to "0" and
        // "1" when nothing is stored.
        loadProgress();

        coinPowerUp = new PowerUp(1, true);
        speedUpPowerUp = new PowerUp(1, false);
        goldenEggPowerUp = new PowerUpGoldenEgg(1, false);
        goldenEggADPowerUp = new PowerUpGoldenEgg(1, true);

        // Stored strings other than "true" (ignoring case) parse as false, so a missing key counts
        // as not yet shown.
        firstADPowerUpShown = Boolean.parseBoolean(Storage.getString(saveKeyPrefix + "isFirstADPowerUpShown", "false"));
        secondADPowerUpShown = Boolean.parseBoolean(Storage.getString(saveKeyPrefix + "isSecondADPowerUpShown", "false"));
        firstPowerUpShown = Boolean.parseBoolean(Storage.getString(saveKeyPrefix + "isFirstPowerUpShown", "false"));
        secondPowerUpShown = Boolean.parseBoolean(Storage.getString(saveKeyPrefix + "isSecondPowerUpShown", "false"));
        firstGoldenEggShown = Boolean.parseBoolean(Storage.getString(saveKeyPrefix + "isFirstGoldenEggShown", "false"));
        firstGoldenEggADShown = Boolean.parseBoolean(Storage.getString(saveKeyPrefix + "isFirstGoldenEggADShown", "false"));
        pendingLevelClears = 0;

        JSONObject config = GameConfigManager.getPowerUpsConfig();

        // Keys are read in order, so a missing key throws at that point: earlier fields keep their
        // config values and later ones keep the built-in defaults.
        try {
            firstPowerUpADDelay = (float) config.getDouble("firstPowerUpADTimer");
            everyOtherPowerUpADDelay = (float) config.getDouble("everyOtherPowerUpADTimer");
            firstPowerUpDelay = (float) config.getDouble("firstPowerUpTimer");
            everyOtherPowerUpDelay = (float) config.getDouble("everyOtherPowerUpTimer");
            firstGoldenEggDelay = (float) config.getDouble("firstGoldenEggTime");
            everyOtherGoldenEggDelay = (float) config.getDouble("everyOtherGoldenEggTimer");
            firstGoldenEggADDelay = (float) config.getDouble("firstGoldenEggADTime");
            everyOtherGoldenEggADDelay = (float) config.getDouble("everyOtherGoldenEggADTimer");
            defaultSpeedUpDuration = (float) config.getDouble("defaultSpeedUpTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each spawn timer is first built with its repeat delay and then replaced below by its
        // first delay while that first spawn is still pending; with the defaults a fresh save
        // waits 45 for the first power-up and 60 for each later one.
        powerUpTimer = new Timer(everyOtherPowerUpDelay);
        speedUpTimer = new Timer(defaultSpeedUpDuration);
        powerUpADTimer = new Timer(everyOtherPowerUpADDelay);
        goldenEggTimer = new Timer(everyOtherGoldenEggDelay);
        goldenEggADTimer = new Timer(everyOtherGoldenEggADDelay);

        if (!firstPowerUpShown) {
            powerUpTimer = new Timer(firstPowerUpDelay);
        }
        if (!firstGoldenEggShown) {
            goldenEggTimer = new Timer(firstGoldenEggDelay);
        }
        if (!firstGoldenEggADShown) {
            goldenEggADTimer = new Timer(firstGoldenEggADDelay);
        }
        if (!firstADPowerUpShown) {
            powerUpADTimer = new Timer(firstPowerUpADDelay);
        }
        // speedUpTimer is left unstarted here; only speedUp starts it.
        powerUpADTimer.start();
        powerUpTimer.start();
        goldenEggTimer.start();
        goldenEggADTimer.start();
    }

    /**
     * Replaces any existing instance, which drops its timers and power-ups.
     */
    public static void create(String saveKeyPrefix, IViewIdle view) {
        instance = new LevelUpManager(saveKeyPrefix, view);
    }

    public static LevelUpManager getInstance() {
        if (instance == null)
            throw new RuntimeException("LevelUpManager instance not created");
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * Restarts only an inactive timer, so a running countdown is not cut short, and always uses
     * the repeat delay rather than the first one.
     */
    public void restartGoldenEggTimer() {
        if (!goldenEggTimer.isActive()) {
            goldenEggTimer.setDuration(everyOtherGoldenEggDelay);
            goldenEggTimer.start();
        }
    }

    public void restartPowerUpADTimer() {
        if (!powerUpADTimer.isActive()) {
            powerUpADTimer.setDuration(everyOtherPowerUpADDelay);
            powerUpADTimer.start();
        }
    }

    public void restartPowerUpTimer() {
        if (!powerUpTimer.isActive()) {
            powerUpTimer.setDuration(everyOtherPowerUpDelay);
            powerUpTimer.start();
        }
    }

    /**
     * Resets the four spawn timers; the speed-up and analytics timers are left as they are.
     */
    public void resetTimers() {
        powerUpADTimer.reset();
        powerUpTimer.reset();
        goldenEggTimer.reset();
        goldenEggADTimer.reset();
    }

    public void saveProgress() {
        GameStorageManager.setProgress(saveKeyPrefix + "earnedCurrency", "" + earnedCurrency);
        GameStorageManager.setProgress(saveKeyPrefix + "level", "" + level);
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    /**
     * Pauses only the four spawn timers; the speed-up and analytics timers keep their state.
     */
    public void pauseTimers() {
        powerUpTimer.pause();
        powerUpADTimer.pause();
        goldenEggTimer.pause();
        goldenEggADTimer.pause();
    }

    /**
     * At most one level is gained per call, so a large surplus of currency is spent over several
     * successive calls.
     */
    public void updateLevelUp() {
        /**
         * if enough tokens to level up then we will pay tokens and level up and get currency reward and show it
         */
        BigDouble currency = getNextLevelCost();
        // Skips levelling whenever either value is infinite or NaN, so an overflowed balance
        // cannot level up.
        if (earnedCurrency.greaterOrEqual(currency) && !BigDouble.isInfinite(earnedCurrency) && !BigDouble.isNaN(earnedCurrency) && !BigDouble.isInfinite(currency) && !BigDouble.isNaN(currency)) {
            earnedCurrency = earnedCurrency.minus(currency);
            // Bonus is computed before level++, so it is a fifth of the cost just paid: at level
            // 1, paying 200 yields 40.
            BigDouble rewardCurrency = getBonusAmount();
            PopUpManager.getInstance().showLevelUp(bank, rewardCurrency);
            level++;
            IAP.onLevelUp();
            analyticsTimer.start();
            // Runs after level++, so the queued event records the new level.
            trackLevelUpEvent();
            AchievementTracker.unlock("level");
        }
        // Each time the timer completes, one queued event is dispatched; the timer is stopped only
        // once the queue is observed empty.
        if (analyticsTimer.update()) {
            sendLevelClearEvent();
            if (analyticsEvents.size() == 0)
                analyticsTimer.stop();
        }
        // Spawn order for coinPowerUp is "coin", then "speedUp", then random. Each flag is
        // persisted before the spawn, and the stopped timer stays idle until a restart method or
        // onActivityResult starts it again.
        if (powerUpADTimer.update()) {
            if (!firstADPowerUpShown) {
                firstADPowerUpShown = true;
                Storage.putString(saveKeyPrefix + "isFirstADPowerUpShown", "true");
                coinPowerUp.respawnWithType("coin");
            } else if (!secondADPowerUpShown) {
                secondADPowerUpShown = true;
                Storage.putString(saveKeyPrefix + "isSecondADPowerUpShown", "true");
                coinPowerUp.respawnWithType("speedUp");
            } else {
                coinPowerUp.respawnRandom();
            }
            powerUpADTimer.stop();
        }

        // Same coin, speedUp, random sequence for speedUpPowerUp, driven by powerUpTimer.
        if (powerUpTimer.update()) {
            if (!firstPowerUpShown) {
                firstPowerUpShown = true;
                Storage.putString(saveKeyPrefix + "isFirstPowerUpShown", "true");
                speedUpPowerUp.respawnWithType("coin");
            } else if (!secondPowerUpShown) {
                secondPowerUpShown = true;
                Storage.putString(saveKeyPrefix + "isSecondPowerUpShown", "true");
                speedUpPowerUp.respawnWithType("speedUp");
            } else {
                speedUpPowerUp.respawnRandom();
            }
            powerUpTimer.stop();
        }
        // respawn(true) is passed only for the very first golden egg; later spawns pass false.
        if (goldenEggTimer.update()) {
            if (!firstGoldenEggShown) {
                firstGoldenEggShown = true;
                Storage.putString(saveKeyPrefix + "isFirstGoldenEggShown", "true");
                goldenEggPowerUp.respawn(true);
            } else {
                goldenEggPowerUp.respawn(false);
            }
            goldenEggTimer.stop();
        }
        if (goldenEggADTimer.update()) {
            if (!firstGoldenEggADShown) {
                firstGoldenEggADShown = true;
                Storage.putString(saveKeyPrefix + "isFirstGoldenEggADShown", "true");
                goldenEggADPowerUp.respawn(true);
            } else {
                goldenEggADPowerUp.respawn(false);
            }
            goldenEggADTimer.stop();
        }
        goldenEggPowerUp.update();
        goldenEggADPowerUp.update();
        speedUpPowerUp.update();
        coinPowerUp.update();
        // When the boost set by speedUp expires, game speed returns to 1.
        if (speedUpTimer.update()) {
            speedUpTimer.stop();
            LevelUpManager.getInstance().view.setSpeed(1);
        }
    }

    /**
     * Snapshots bank income, stored products and capacity as formatted strings. On any exception
     * the event is logged and dropped while the level-up itself still stands.
     */
    public final void trackLevelUpEvent() {
        try {
            DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
            params.put("level", getLevel());
            params.put("currentLevel", getLevel());
            params.put("currentBalance", NumberUtils.formatDefault(bank.getIncome()));
            params.put("productsInWarehouse", NumberUtils.formatDefault(bank.getWareHouse().getStoredProducts()));
            params.put("truckCapacity", NumberUtils.formatDefault(bank.getWareHouse().getCapacity()));
            analyticsEvents.add(params);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event parameter");
        }
    }

    /**
     * Each call starts one thread while fewer than maxPendingLevelClears (10) are running. The
     * thread adds the current level, stage, world and mode to the oldest event and logs it,
     * removing it only after logEvent returns, so a failure leaves the event at the head for the
     * next tick.
     */
    public void sendLevelClearEvent() {

        if (pendingLevelClears < maxPendingLevelClears) {
            pendingLevelClears++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (analyticsEvents.size() > 0) {
                            DictionaryKeyValue<String, Object> params = analyticsEvents.get(0);
                            params.put("currentLevel", getLevel());
                            params.put("stageName", GameConfigManager.getStageName(getStageIndex()));
                            params.put("world", GameStorageManager.getWorldName());
                            params.put("mode", Game.sourceAndSkinMode);
                            AnalyticsManager.logEvent("Level_Clear", params, false);
                            analyticsEvents.remove(0);
                        }
                    } catch (Exception e) {
                        Debug.log("Error While Creating Analytics Level clear Event");
                    } finally {
                        pendingLevelClears--;
                    }
                }
            }).start();
        }
    }

    /**
     * Restarts idle power-up timers, doubles game speed and sets the boost length to
     * defaultSpeedUpDuration × percentage; with the default 30 and percentage 0.5 the boost lasts
     * 15.
     */
    public void speedUp(float percentage) {
        restartPowerUpTimer();
        restartPowerUpADTimer();
        LevelUpManager.getInstance().view.setSpeed(2);
        speedUpTimer.setDuration(defaultSpeedUpDuration * percentage);
        speedUpTimer.start();
    }

    public int getLevel() {
        return level;
    }

    public BigDouble getEarnedCurrency() {
        return earnedCurrency;
    }

    /**
     * Level 1 costs 200; from level 2 on the cost is 400 × 2^(level−1), so level 2 costs 800 and
     * level 3 costs 1600.
     */
    public BigDouble getNextLevelCost() {
        if (level == 1)
            return new BigDouble(200);
        BigDouble cost = new BigDouble(2);
        cost = cost.pow(level - 1);
        cost = cost.times(200 * 2);
        return cost;
    }

    /**
     * One-based stage number, or 0 when no StageManager exists.
     */
    public int getStageIndex() {
        if (StageManager.instance == null) {
            return 0;
        }
        return StageManager.savedStageIndex + 1;
    }

    /**
     * Amount still needed: at level 2 (cost 800) with 300 earned this formats 500.
     */
    public String getCostString() {
        return NumberUtils.formatDefault(getNextLevelCost().minus(earnedCurrency));
    }

    public float getSpeedUpRemaining() {
        return speedUpTimer.getDuration() - speedUpTimer.getElapsed();
    }

    public BigDouble getBonusAmount() {
        return getNextLevelCost().divide(5);
    }

    /**
     * Level-ups from this currency happen only on the next updateLevelUp call.
     */
    public void addCurrency(BigDouble currency) {
        earnedCurrency = earnedCurrency.add(currency);
    }

    /**
     * Sets the balance to one more than the current cost, so the next updateLevelUp levels up and
     * leaves 1: at level 3, 1601 − 1600.
     */
    public void resetCurrency() {
        earnedCurrency = getNextLevelCost().add(1);
    }

    public void onStart() {
    }

    /**
     * Collecting power-up coins also rearms idle power-up timers; collectWheelCoins below credits
     * the bank without touching timers.
     */
    public void collectPowerUpCoins(BigDouble value) {
        restartPowerUpTimer();
        restartPowerUpADTimer();

        bank.addIncome(value, "onPowerUpCoinsCollected");
    }

    public void collectWheelCoins(BigDouble value) {
        bank.addIncome(value, "onRewardWheelCoinCollected");
    }

    /**
     * Both power-ups receive every result. For call reference 77, both power-up timers restart
     * with their repeat delays even if already running.
     */
    public void onActivityResult(int callReferenceId, int responseCode, String[] response) {
        speedUpPowerUp.onDialogButtonClicked(callReferenceId, responseCode, response);
        if (callReferenceId == 77) {
            powerUpTimer.setDuration(everyOtherPowerUpDelay);
            powerUpTimer.start();
        }

        coinPowerUp.onDialogButtonClicked(callReferenceId, responseCode, response);
        if (callReferenceId == 77) {
            powerUpADTimer.setDuration(everyOtherPowerUpADDelay);
            powerUpADTimer.start();
        }
    }

    public void paint(PolygonSpriteBatch g) {

        // In debug mode, shows the remaining time of each spawn timer stacked from 10% to 17.5% of
        // screen height.
        if (Debug.debugMode) {
            Bitmap.drawText(g, "Power up Time  " + (powerUpTimer.getDuration() - powerUpTimer.getElapsed()), GameManager.screenWidth * .5f, GameManager.screenHeight * .1f, .75f);
            Bitmap.drawText(g, "Golden Egg Time " + (goldenEggTimer.getDuration() - goldenEggTimer.getElapsed()), GameManager.screenWidth * .5f, GameManager.screenHeight * .125f, .75f);
            Bitmap.drawText(g, "Power up AD Time " + (powerUpADTimer.getDuration() - powerUpADTimer.getElapsed()), GameManager.screenWidth * .5f, GameManager.screenHeight * .15f, .75f);
            Bitmap.drawText(g, "Golden Egg AD Time " + (goldenEggADTimer.getDuration() - goldenEggADTimer.getElapsed()), GameManager.screenWidth * .5f, GameManager.screenHeight * .175f, .75f);
        }

        speedUpPowerUp.paint(g, Point.ZERO);
        coinPowerUp.paint(g, Point.ZERO);
        goldenEggPowerUp.paint(g, Point.ZERO);
        goldenEggADPowerUp.paint(g, Point.ZERO);
    }

    /**
     * Forwards the touch point to all four power-ups.
     */
    public void setPosition(int x, int y) {
        coinPowerUp.onTouched(x, y);
        speedUpPowerUp.onTouched(x, y);
        goldenEggPowerUp.onTouched(x, y);
        goldenEggADPowerUp.onTouched(x, y);
    }

    /**
     * Reads the same keys that saveProgress writes.
     */
    public void loadProgress() {
        earnedCurrency = BigDouble.parse(GameStorageManager.getProgressValue(saveKeyPrefix + "earnedCurrency", "0"));
        level = Integer.parseInt(GameStorageManager.getProgressValue(saveKeyPrefix + "level", "1"));
    }

    /**
     * Like restartGoldenEggTimer: restarts only an inactive timer, and always with the repeat
     * delay.
     */
    public void restartGoldenEggADTimer() {
        if (!goldenEggADTimer.isActive()) {
            goldenEggADTimer.setDuration(everyOtherGoldenEggADDelay);
            goldenEggADTimer.start();
        }
    }

}
