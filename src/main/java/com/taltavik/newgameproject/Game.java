/*
 * Acts as the game's static hub: global flags, shared fonts, tuning values, view switching by
 * numeric id, interstitial and rewarded ads, and copying remote config into static fields.
 * initGame loads fonts, resets state, builds one ConfigInfoContainer per world prefix, opens the
 * start view and registers the Game instance as the AdManager listener. Ads pass control back
 * through callbacks: changeViewWithAds stores pendingViewId, shows an interstitial or switches at
 * once, and onReturnFromAd later switches to that id on a new thread. Rewarded ads keep one
 * AdEventListener in adListener, and onRewardedVideoComplete invokes it on a background thread.
 * Remote config flows from onConfigStateChanged through populateRemoteConfig, which caches the
 * value map, into applyRemoteConfig, which parses each key.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.DynamicPanels.DesktopStub;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.LowEndDeviceConfigManager;
import com.taltavik.IdleGame.ScreenPoint;
import com.taltavik.IdleGame.ViewIdleClickerGamePlay;
import com.taltavik.IdleGame.ViewIdleFactoryGamePlay;
import com.taltavik.IdleGame.ViewIdleRestaurantGamePlay;
import com.taltavik.IdleGame.ViewIdleZooGamePlay;
import com.taltavik.ViewBlank;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PostNotificationRuntimePermissionManager;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game implements AdManagerEvents, RemoteConfigListener {
    public static int defaultCode = 11111;
    public static JSONObject cachedGemsConfig;
    public static boolean isReset;
    /**
     * Shared fonts. initGame loads blackFont, blackFontLarge, levelFont, yellowFont and blueFont.
     * disposeFonts releases and nulls a different set, which includes blackFontLarge but not the
     * other four.
     */
    public static GameFont levelFont;
    public static GameFont scoreFont;
    public static GameFont hudFont;
    public static GameFont titleFont;
    public static GameFont yellowFont;
    public static GameFont blueFont;
    public static GameFont smallFont;
    public static GameFont blackFont;
    public static GameFont headerFont;
    public static GameFont buttonFont;
    public static GameFont menuFont;
    public static GameFont infoFont;
    public static GameFont highlightFont;
    public static GameFont blackFontLarge;
    public static GameFont captionFont;
    public static GameFont priceFont;
    public static GameFont rewardFont;
    public static GameFont statusFont;
    public static GameFont dialogFont;

    public static boolean isLowEndDevice;
    public static boolean cheatsEnabled;
    /**
     * Default until applyRemoteConfig reads the rateMeLaunchCount key.
     */
    public static int rateMeLaunchCount = 2;
    /**
     * Default until applyRemoteConfig parses the rewardNotificationTime key as a long.
     */
    public static long rewardNotificationTime = 24L;
    public static ScreenPoint cloudSyncButtonPosition;
    public static boolean freeUpgrades;
    public static float fadeSpeed = 0.2f;
    public static String cloudSyncSignInButton;
    public static boolean isFirstLaunch;
    public static JSONObject gemsReward;
    public static boolean isDebugOverlay;
    public static boolean isPaused;
    public static boolean isDebugBuild;
    public static JSONObject gemsCost;
    public static GameView lastView;
    public static JSONObject popUpModeTypes;
    public static boolean isRewardPending;
    public static boolean isInterstitialShown;
    public static int fpsLimit = 50;
    /**
     * onVideoSkipped and onAdDownloadFailed both reset this to -1.
     */
    public static int adRequestId = -1;
    public static boolean showPlayerId = true;
    /**
     * initAds sets this from the purchase state, with adsForcedOff or isTestMode forcing it true.
     * removeAds also sets it true. While true, interstitials are never shown.
     */
    public static boolean adsDisabled;
    public static boolean removeAdsButtonDisabled;
    public static int stageProductionBase = 10;
    public static boolean isFirstRun = true;
    public static int interstitialPopupTime = 30;
    /**
     * initGame sets this in test mode. When true, showRewardedAd returns at once without calling
     * any listener, and initAds disables ads.
     */
    public static boolean adsForcedOff;
    /**
     * Filled on the first remote config state change. getConfigString and getConfigStringOrDefault
     * dereference it, so it must be filled before either is called.
     */
    public static com.taltavik.riextensions.utilities.collections.DictionaryKeyValue remoteConfigValues;
    public static boolean isTestMode;
    /**
     * Set only when a config state change arrives after remoteConfigValues already holds a map.
     */
    public static boolean remoteConfigRefreshed;
    public static boolean isInternetChecked;
    public static float timeScale = 1f;
    /**
     * initGame creates an instance, then resetGameState replaces it before AdManager.setListener
     * registers the one that remains.
     */
    public static Game instance;
    public static String rewardPlacement;
    /**
     * Set true by onAdShown and cleared by onReturnFromAd and resetGameState.
     */
    public static boolean isAdShowing2;
    public static boolean isRemoteConfigReady;
    /**
     * When false, changeViewWithAds switches views directly with no ads, and initGame turns on
     * debug mode.
     */
    public static boolean useAdFlow = true;
    /**
     * Holds one listener at a time. Each showRewardedAd call replaces it, and it is cleared after
     * a reward is delivered and by resetGameState.
     */
    public static AdEventListener adListener;
    public static JSONObject cachedJson;
    public static sourceAndSkinModes sourceAndSkinMode = sourceAndSkinModes.coinsAndAds;
    public static boolean forceDebug = false;
    public static boolean isRewardRequested = false;
    public static boolean isVideoAdEnabled = true;
    public static boolean isOfflineMode = false;
    public static boolean isNotificationEnabled = true;
    public static boolean isInterstitialReady = true;
    public static int rateMeDelay = 120;
    /**
     * Maps the world prefixes "", "factory_", "restaurant_" and "zoo_" to their
     * ConfigInfoContainer. applyRemoteConfig casts each lookup, so the four entries must exist
     * before it runs.
     */
    public static DictionaryKeyValue configContainers;
    /**
     * Both multipliers are defaults until applyRemoteConfig reads the keys of the same names.
     */
    public static int powerUpRewardMultiplier = 3;
    public static int levelUpRewardMultiplier = 3;
    public static float upperLimit = 10000.0f;
    public static float scaleMax = 100;
    public static float scale = 1;
    public Timer timer = null;
    /**
     * Minimum level for interstitials. With the default of 1, level 0 shows none and level 1 or
     * higher qualifies.
     */
    public static int interstitialThresh = 1;
    /**
     * The view to open once an interstitial closes. It is -1 until changeViewWithAds runs.
     */
    public static int pendingViewId = -1;
    public static boolean isSplashEnabled = true;
    public static int defaultFps = 81;
    public static boolean isTutorialEnabled = true;

    /**
     * Chosen from remote config by Enum.valueOf, so the config string must match a constant name
     * exactly, including case.
     */
    public enum sourceAndSkinModes {
        coinsAndAds,
        coinsAndGems,
        coinsAndAdsAndGems;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static sourceAndSkinModes[] allModes() {
            return new sourceAndSkinModes[]{coinsAndAds, coinsAndGems, coinsAndAdsAndGems};
        }
    }

    /**
     * Kept so onRewardedVideoComplete can ignore a completion that arrives while the previous
     * reward thread is still running.
     */
    public Thread rewardThread;
    /**
     * Set by the reward thread and consumed by the return-from-ad thread, which plays a sound and
     * clears it.
     */
    public boolean isRewardGranted;
    /**
     * Lets onReturnFromAd skip a second return event while the first is still being handled.
     */
    public Thread returnFromAdThread;

    /**
     * With interstitialThresh at 3 and ads enabled, a stage index of 2 gives false and a stage
     * index of 3 gives true.
     */
    public static boolean shouldShowLevelUpAd() {
        return !adsDisabled && isInterstitialThreshReached(LevelUpManager.getInstance().getStageIndex());
    }

    /**
     * On desktop no ad is shown: the reward is granted at once through onRewardedVideoComplete. On
     * a device, the listener gets onAdClosed when there is no internet, or onAdFailed when no
     * video is ready. Otherwise AdManager later reports completion through the AdManagerEvents
     * callbacks.
     */
    public static void showRewardedAd(String placement, AdEventListener listener, String adLocation) {
        if (adsForcedOff) return;
        isRewardRequested = true;
        adListener = listener;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            Game.rewardPlacement = placement;
            // instance is null before initGame, and then the reward is silently skipped.
            if (instance != null) {
                instance.onRewardedVideoComplete();
            }
        } else {
            // hasInternet returns false on desktop, but desktop has already been handled above, so
            // this check applies only to devices.
            if (!hasInternet()) {
                if (adListener != null) adListener.onAdClosed();
                Debug.log("NO INTERNET SO LISTNER SET TO NULL");
                PlatformService.showMessage("No Internet Connection.", "Please Connect to Internet");
                return;
            }
            Game.rewardPlacement = placement;
            // An analytics failure is caught so that it cannot stop the ad from being shown.
            try {
                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue analyticsFields = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
                analyticsFields.put("place", "" + adLocation);
                AnalyticsManager.logEvent("rewarded_ad", analyticsFields, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The two rewarded slots alternate. Whichever is ready is shown and the other is
            // requested, so a fallback is loading for the next request.
            if (AdManager.isAdReady("video1")) {
                Debug.log("//**  Showing video1 for reward = " + placement);
                AdManager.showAd("video1");
                AdManager.cacheAd("video2");
            } else if (AdManager.isAdReady("video2")) {
                Debug.log("//** Showing video2");
                AdManager.showAd("video2");
                AdManager.cacheAd("video1");
            } else {
                Debug.log("NO VIDEO DOWNLOAD");
                AdManager.cacheAd("video1");
                PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime.");
                if (adListener != null) adListener.onAdFailed();
            }
        }
    }

    /**
     * Passes no listener, so completion only unlocks the achievement and sets isRewardGranted.
     */
    public static void showRewardedAdForPlacement(String placement, String adLocation) {
        showRewardedAd(placement, null, adLocation);
    }

    /**
     * Tries the start slot first, then middle, and requests the slot not shown. If neither is
     * ready, it only requests start for a later call. Example: with interstitialThresh 3 and
     * currentLevel 2, it returns before touching AdManager.
     */
    public static void showInterstitialAd(int currentLevel) {
        if (!isInterstitialThreshReached(currentLevel)) {
            return;
        }
        if (!adsDisabled && AdManager.isAdReady("start")) {
            isInterstitialShown = true;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
        } else if (!adsDisabled && AdManager.isAdReady("middle")) {
            isInterstitialShown = true;
            AdManager.showAd("middle");
            AdManager.cacheAd("start");
        } else if (!adsDisabled) {
            AdManager.cacheAd("start");
        }
    }

    public static void initGame(){
        // On desktop, config is requested through DesktopStub instead of a remote service.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            DesktopStub.sendConfigRequest();
        }
        try {
            blackFont = new GameFont("fonts/black/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared so these hold nothing until applyRemoteConfig parses fresh values. A key that
        // then fails to parse leaves its field null.
        gemsReward = null;
        gemsCost = null;
        popUpModeTypes = null;
        PlayerWallet.init();
        instance = new Game();
        LowEndDeviceConfigManager.init();
        // Must exist before any onConfigStateChanged reaches applyRemoteConfig. Otherwise every
        // container lookup throws inside its try block and is only logged.
        configContainers = new DictionaryKeyValue();
        configContainers.put("", new ConfigInfoContainer());
        configContainers.put("factory_", new ConfigInfoContainer());
        configContainers.put("restaurant_", new ConfigInfoContainer());
        configContainers.put("zoo_", new ConfigInfoContainer());
        CollisionManager.init();
        isRemoteConfigReady = false;
        // Test mode empties the font path suffix and forces ads off. initAds reads adsForcedOff,
        // so this only affects initAds calls made after initGame.
        if (isTestMode) {
            GameFont.pathSuffix = "";
            adsForcedOff = true;

        }
        ListsToDisposeLists.setEnabledInternal(false);
        Selector.init();
        if (!useAdFlow)
            Debug.initDebugMode();
        Debug.logLevel = 231;
        try {
            blackFontLarge = new GameFont("fonts/black/fonts");
            levelFont = new GameFont("fonts/levelFont/fonts");
            yellowFont = new GameFont("fonts/yellow/fonts");
            blueFont = new GameFont("fonts/blueFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Resets shared state and replaces instance before the start view is created and the
        // listener is registered.
        resetGameState();

        System.out.println("Admanager init " + AdManager.initialized);
        GameManager.currentView = GameStart.createStartView();
        AdManager.setListener(instance);

        // Report an ANR crash that was stored during the previous session
        if (PlatformService.isAndroid()) {
            // "na" is the fallback when no crash marker was saved.
            String value = Utility.loadString("anrCrashed", "na");
            if (!value.equals("na")) {
                // The key is removed before logging, so each stored crash is reported only once.
                Utility.removeKey("anrCrashed");
                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue analyticsFields = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
                analyticsFields.put("crash_time", value);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", analyticsFields, false);
            }
        }
    }

    public static void trackScreen(String screenName) {
    }

    public static void trackEvent(String category, int idx) {
    }

    public static void trackInt(String cat, int idx) {
    }

    /**
     * score is passed as both coordinates of the platform event.
     */
    public static void sendGameEvent(int progressionStatus, float score) {
        if (!PlayerProfile.eventsEnabled) {
            return;
        }
        PlatformService.logGameEvent(score, score, progressionStatus);
    }

    public static void sendGameEventXY(int progressionStatus, float x, float y) {
        if (!PlayerProfile.eventsEnabled) {
            return;
        }

        PlatformService.logGameEvent(x, y, progressionStatus);
    }

    /**
     * Needs at least two numeric strings, or parsing or indexing throws. Example: {"1.5", "2",
     * "3"} gives p = 1500 and logs (2.0, 3.0, 1500). {"1.5", "2"} logs (2.0, 2.0, 1500).
     */
    public static void handleCommand(String str[]) {
        float x = Float.parseFloat(str[0]);
        float y = Float.parseFloat(str[1]);
        int p = (int) (x * 1000);

        if (str.length == 3) {
            sendGameEventXY(p, y, Float.parseFloat(str[2]));
        } else {
            sendGameEventXY(p, y, y);
        }
    }

    public static int getPendingViewId() {
        return pendingViewId;
    }

    /**
     * Requires a current view. changeViewWithAds leaves currentView null until the target view is
     * built.
     */
    public static void updateViewState(int viewID) {
        GameManager.currentView.setViewState(viewID);
    }

    /**
     * currentViewId is updated even for ids without a case. Those ids leave currentView as it was.
     */
    public static void changeView(int viewId) {
        GameManager.currentViewId = viewId;
        switch (viewId) {
            case 602:
                GameManager.currentView = new ViewWorldSelect();
                break;
            case 502:
                GameManager.currentView = new ViewCredits();
                break;
            case 9999:
                GameManager.currentView = new ViewBlank();
                break;
            case 600:
                GameManager.currentView = new ViewIdleClickerGamePlay();
                break;
            case 601:
                GameManager.currentView = new ViewIdleFactoryGamePlay();
                break;

            case 603:
                GameManager.currentView = new ViewIdleRestaurantGamePlay();
                break;

            case 604:
                GameManager.currentView = new ViewIdleZooGamePlay();
                break;
        }
        // The platform is told of every change except to id 516.
        if (viewId != 516) {
            GameGDX.instance.platform.onViewChanged();
        }
    }

    /**
     * Tears down the old view and static lists first, then either switches now or shows an
     * interstitial and leaves the switch to onReturnFromAd. Requires a non-null currentView,
     * because oldView.deallocate() is called on it.
     */
    public static void changeViewWithAds(int viewId) {
        GameView oldView = GameManager.currentView;
        GameManager.currentView = null;

        DeallocateStatic.deallocateAll();
        ListsToDisposeLists.disposeAll();
        oldView.deallocate();
        // Stored before any ad is shown, so onReturnFromAd knows which view to open once the ad
        // closes.
        pendingViewId = viewId;
        if (!useAdFlow) {
            changeView(viewId);
        } else {
            // Leaving gameplay for view 505 shows an interstitial without checking
            // interstitialThresh. The view switch then waits for the ad to return.
            if ((oldView instanceof ViewGameplay) && viewId == 505) {
                if (!adsDisabled && AdManager.isAdReady("start")) {
                    isInterstitialShown = true;
                    AdManager.showAd("start");
                } else if (!adsDisabled && AdManager.isAdReady("middle")) {
                    isInterstitialShown = true;
                    AdManager.showAd("middle");
                } else {
                    changeView(viewId);
                }

            } else if (viewId == 500) {
                if (!adsDisabled && AdManager.isAdReady("start")) {
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("end");
                } else if (!adsDisabled && !AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdReady("middle")) {
                    AdManager.cacheAd("middle");
                    changeView(viewId);
                } else {
                    changeView(viewId);
                }

            } else {
                changeView(viewId);
            }
        }
    }

    /**
     * Example: interstitialThresh 1 gives false for level 0 and true for levels 1 and up.
     */
    public static boolean isInterstitialThreshReached(int level) {
        try {
            return level >= interstitialThresh;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isCloudSyncActive() {
        return CloudSyncManager.active;
    }

    /**
     * Each font is disposed and then nulled, so a repeated call does nothing and other code can
     * test for null.
     */
    public static void disposeFonts() {
        if (headerFont != null) {
            headerFont.dispose();
        }
        headerFont = null;

        if (captionFont != null) {
            captionFont.dispose();
        }
        captionFont = null;

        if (blackFontLarge != null) {
            blackFontLarge.dispose();
        }
        blackFontLarge = null;

        if (infoFont != null) {
            infoFont.dispose();
        }
        infoFont = null;

        if (highlightFont != null) {
            highlightFont.dispose();
        }
        highlightFont = null;

        if (menuFont != null) {
            menuFont.dispose();
        }
        menuFont = null;

        if (priceFont != null) {
            priceFont.dispose();
        }
        priceFont = null;

        if (rewardFont != null) {
            rewardFont.dispose();
        }
        rewardFont = null;

        if (buttonFont != null) {
            buttonFont.dispose();
        }
        buttonFont = null;

        if (statusFont != null) {
            statusFont.dispose();
        }
        statusFont = null;

        if (dialogFont != null) {
            dialogFont.dispose();
        }
        dialogFont = null;

        if (smallFont != null) {
            smallFont.dispose();
        }
        smallFont = null;

    }

    /**
     * Returns "" for a missing key. The cast means a stored non-String value throws
     * ClassCastException.
     */
    public static String getConfigString(String key) {
        String result = (String) remoteConfigValues.get(key);
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Same lookup as getConfigString, but a missing key returns the caller's default instead of
     * "".
     */
    public static String getConfigStringOrDefault(String key, String defaultConfigValue) {
        String result = (String) remoteConfigValues.get(key);
        if (result == null) {
            return defaultConfigValue;
        }
        return result;
    }

    /**
     * Clears per-session flags, drops the rewarded listener and puts timeScale back to 1.
     */
    public static void resetGameState() {
        isReset = false;
        instance = new Game();
        InputToGameMapper.setEnabled(true);
        ItemBuilder.init();
        GuiViewAssetCacher.clearAssetCache();
        isAdShowing2 = false;
        timeScale = 1f;
        adListener = null;
    }

    /**
     * adsDisabled starts from the purchase state, and either override can only force it true.
     * Example: not purchased but isTestMode gives disabled.
     */
    public static void initAds() {
        IAPManager.initIapMappings();
        InformationCenter.init();

        adsDisabled = IAPManager.isRemoveAdsPurchased();
        if (adsForcedOff) {
            adsDisabled = true;
        }

        if (isTestMode) {
            adsDisabled = true;
        }

        if (adsDisabled) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }

        Debug.log("disable Ads:" + adsDisabled, (short) 1);

        // Preloads the start interstitial so the first showInterstitialAd or changeViewWithAds
        // call can find it ready.
        if (!adsDisabled) {
            AdManager.cacheAd("start");
        }
    }

    /**
     * Desktop always reports no internet, whatever the real connection.
     */
    public static boolean hasInternet() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            return false;
        return Utility.isInternetAvailable();
    }

    public static boolean isAnyVideoReady() {
        return (AdManager.isAdReady("video1") || AdManager.isAdReady("video2") || AdManager.isAdReady("video3"));
    }

    public static void playClickSound() {
        SoundManager.setSoundLooping(157, false);
    }

    @Override
    public void onAdEvent() {

    }

    /**
     * Runs on a new thread: it plays a sound if a reward was granted, clears isAdShowing2, then
     * switches to pendingViewId. That is the id from the last changeViewWithAds call, or -1 if
     * there was none.
     */
    @Override
    public void onReturnFromAd() {
        if (returnFromAdThread != null && returnFromAdThread.isAlive()) {
            return;
        }
        returnFromAdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isRewardGranted) {
                    SoundManager.setSoundLooping(153, false);
                    isRewardGranted = false;
                }
                Debug.log("onReturnFromAdEvent ", (short) 1);
                isAdShowing2 = false;
                ChangeViewOnThread.changeView(getPendingViewId());
            }
        });

        returnFromAdThread.start();
    }

    /**
     * Forwarded only when a view exists, so a download event during a view change is dropped.
     */
    @Override
    public void onAdDownloadEvent(String placement) {
        Debug.log("onAdDownloadEvent(" + placement + ")");
        if (GameManager.currentView != null) {
            GameManager.currentView.onAdDownloaded(placement);
        }
    }

    @Override
    public void onVideoSkipped() {
        Debug.log("//** User Skipped Video");
        adRequestId = -1;
    }

    /**
     * On a background thread it notifies the listener and sets isRewardGranted for onReturnFromAd.
     * It then clears adListener, so a later completion reaches no listener.
     */
    @Override
    public void onRewardedVideoComplete() {
        if (rewardThread != null && rewardThread.isAlive()) {
            return;
        }
        rewardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdRewarded();
                }
                AchievementTracker.unlock("ads");
                isRewardGranted = true;
                adListener = null;
            }
        });
        rewardThread.start();
    }

    @Override
    public void onAdShown() {
        isAdShowing2 = true;
        Debug.log("onadshown", (short) 1);
    }

    @Override
    public void onAdDownloadFailed(String placement) {
        if (GameManager.currentView != null) {
            GameManager.currentView.onAdDownloadFailed(placement);
        }
        Debug.log("onAdDownloadFailed(" + placement + ")");
        adRequestId = -1;
    }

    /**
     * The first call caches the full value map. Later calls keep that map and only set
     * remoteConfigRefreshed.
     */
    public static void populateRemoteConfig(RemoteConfigManager.RemoteConfigState requestType) {
        if (remoteConfigValues == null) {
            remoteConfigValues = RemoteConfigManager.getAllValues();
        } else {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + requestType);
            remoteConfigRefreshed = true;
        }

    }

    /**
     * A refetched state only updates the cache flag. Every other state also reapplies all values.
     */
    @Override
    public void onConfigStateChanged(RemoteConfigManager.RemoteConfigState requestType) {
        populateRemoteConfig(requestType);
        if (requestType == RemoteConfigManager.RemoteConfigState.refetched) {
            return;
        }
        applyRemoteConfig(requestType);
    }


    /**
     * Most groups have their own try block, so a bad value only skips that group. Keys that fail
     * to parse keep their earlier values.
     */
    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState requestType) {

        try {
            String position = getConfigString("cloudSyncBtnPosition");
            // getConfigString returns "" for a missing key, so the empty check is what keeps the
            // previous position.
            if (position != null && !position.equals("")) {
                Game.cloudSyncButtonPosition = new ScreenPoint(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String button = getConfigString("cloudSyncSignInButton");
            cloudSyncSignInButton = button;
        } catch (Exception e) {
        }

        try {
            // Read directly from RemoteConfigManager with a null default, rather than from the
            // cached map.
            String config = RemoteConfigManager.getValue("postNotificationPermissionCondition", null);
            PostNotificationRuntimePermissionManager.setCondition(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // parseBoolean gives false for anything but "true" (any case). A missing key therefore
            // turns off the true default.
            showPlayerId = Boolean.parseBoolean(getConfigString("showPlayerID"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            removeAdsButtonDisabled = Boolean.parseBoolean(getConfigString("disableRemoveAdsButton"));
            // These parses share one try block. If "interstitialPopupTime" is missing,
            // Integer.parseInt("") throws, and every key after it in the block keeps its default.
            interstitialPopupTime = Integer.parseInt(getConfigString("interstitialPopupTime"));
            GameStorageManager.worldSelectOpened = Boolean.parseBoolean(getConfigString("shouldShowWorldSelect"));
            forceDebug = Boolean.parseBoolean(getConfigString("forceDebug"));
            GameStorageManager.shortIdleCapSeconds = Long.parseLong(getConfigString("minBackGroundSeconds"));
            GameStorageManager.mediumIdleCapSeconds = Long.parseLong(getConfigString("maxBackGroundSeconds"));

            GameStorageManager.productionBoostSeconds = Long.parseLong(getConfigString("minOfflineSeconds"));
            GameStorageManager.longIdleCapSeconds = Long.parseLong(getConfigString("maxOfflineSeconds"));
            rewardNotificationTime = Long.parseLong(getConfigString("rewardNotificationTime"));
            rateMeLaunchCount = Integer.parseInt(getConfigString("rateMeLaunchCount"));
            rateMeDelay = Integer.parseInt(getConfigString("rateMeDelay"));
            powerUpRewardMultiplier = Integer.parseInt(getConfigString("powerUpRewardMultiplier"));
            levelUpRewardMultiplier = Integer.parseInt(getConfigString("levelUpRewardMultiplier"));
            interstitialThresh = Integer.parseInt(getConfigString("interstitialThresh"));
            try {
                shouldStopOnPauseNotificationScheduling = Boolean.parseBoolean(getConfigString("shouldStopOnPauseNotificationScheduling"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing or unknown name makes valueOf throw, which falls back to coinsAndAds.
            sourceAndSkinMode = sourceAndSkinModes.valueOf(getConfigString("sourceAndSinkMode"));
        } catch (Exception e) {
            sourceAndSkinMode = sourceAndSkinModes.coinsAndAds;
        }

        try {
            // new JSONObject("") throws for a missing key, so gemsReward stays as it was, null
            // after initGame.
            gemsReward = new JSONObject(getConfigString("gemsReward"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            gemsCost = new JSONObject(getConfigString("gemsCost"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            popUpModeTypes = new JSONObject(getConfigString("popUpModeTypes"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Game State Warehouse

        try {
            ((ConfigInfoContainer) configContainers.get("")).warehouse = new JSONObject(getConfigString("warehouse"));
        } catch (Exception e) {
            // The same seven keys are read next under the factory_, restaurant_ and zoo_ prefixes
            // into their own containers. A failure leaves that field unchanged and the rest are
            // still read.
            e.printStackTrace();
        }

        //Game State Generator
        try {
            ((ConfigInfoContainer) configContainers.get("")).generator = new JSONObject(getConfigString("generator"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Stage Sequence
        try {
            ((ConfigInfoContainer) configContainers.get("")).stageSequence = new JSONArray(getConfigString("stageSequence"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Max Agent Count
        try {
            ((ConfigInfoContainer) configContainers.get("")).maxAgentCount = new JSONObject(getConfigString("maxAgentCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Power Ups
        try {
            ((ConfigInfoContainer) configContainers.get("")).powerUpsConfig = new JSONObject(getConfigString("powerUpsConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Trucks Unlocks
        try {
            ((ConfigInfoContainer) configContainers.get("")).trucksUnlockConfig = new JSONObject(getConfigString("trucksUnlockConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //LuckyWheel
        try {
            ((ConfigInfoContainer) configContainers.get("")).luckyWheelRewards = new JSONObject(getConfigString("luckyWheelRewards"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Game State Warehouse
        try {
            ((ConfigInfoContainer) configContainers.get("factory_")).warehouse = new JSONObject(getConfigString("factory_warehouse"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Game State Generator
        try {
            ((ConfigInfoContainer) configContainers.get("factory_")).generator = new JSONObject(getConfigString("factory_generator"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Stage Sequence
        try {
            ((ConfigInfoContainer) configContainers.get("factory_")).stageSequence = new JSONArray(getConfigString("factory_stageSequence"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Max Agent Count
        try {
            ((ConfigInfoContainer) configContainers.get("factory_")).maxAgentCount = new JSONObject(getConfigString("factory_maxAgentCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Power Ups
        try {
            ((ConfigInfoContainer) configContainers.get("factory_")).powerUpsConfig = new JSONObject(getConfigString("factory_powerUpsConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Trucks Unlocks
        try {
            ((ConfigInfoContainer) configContainers.get("factory_")).trucksUnlockConfig = new JSONObject(getConfigString("factory_trucksUnlockConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //LuckyWheel
        try {
            ((ConfigInfoContainer) configContainers.get("factory_")).luckyWheelRewards = new JSONObject(getConfigString("factory_luckyWheelRewards"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Game State Warehouse
        try {
            ((ConfigInfoContainer) configContainers.get("restaurant_")).warehouse = new JSONObject(getConfigString("restaurant_warehouse"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Game State Generator
        try {
            ((ConfigInfoContainer) configContainers.get("restaurant_")).generator = new JSONObject(getConfigString("restaurant_generator"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Stage Sequence
        try {
            ((ConfigInfoContainer) configContainers.get("restaurant_")).stageSequence = new JSONArray(getConfigString("restaurant_stageSequence"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Max Agent Count
        try {
            ((ConfigInfoContainer) configContainers.get("restaurant_")).maxAgentCount = new JSONObject(getConfigString("restaurant_maxAgentCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Power Ups
        try {
            ((ConfigInfoContainer) configContainers.get("restaurant_")).powerUpsConfig = new JSONObject(getConfigString("restaurant_powerUpsConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Trucks Unlocks
        try {
            ((ConfigInfoContainer) configContainers.get("restaurant_")).trucksUnlockConfig = new JSONObject(getConfigString("restaurant_trucksUnlockConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //LuckyWheel
        try {
            ((ConfigInfoContainer) configContainers.get("restaurant_")).luckyWheelRewards = new JSONObject(getConfigString("restaurant_luckyWheelRewards"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Game State Warehouse
        try {
            ((ConfigInfoContainer) configContainers.get("zoo_")).warehouse = new JSONObject(getConfigString("zoo_warehouse"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Game State Generator
        try {
            ((ConfigInfoContainer) configContainers.get("zoo_")).generator = new JSONObject(getConfigString("zoo_generator"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Stage Sequence
        try {
            ((ConfigInfoContainer) configContainers.get("zoo_")).stageSequence = new JSONArray(getConfigString("zoo_stageSequence"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Max Agent Count
        try {
            ((ConfigInfoContainer) configContainers.get("zoo_")).maxAgentCount = new JSONObject(getConfigString("zoo_maxAgentCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Power Ups
        try {
            ((ConfigInfoContainer) configContainers.get("zoo_")).powerUpsConfig = new JSONObject(getConfigString("zoo_powerUpsConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Trucks Unlocks
        try {
            ((ConfigInfoContainer) configContainers.get("zoo_")).trucksUnlockConfig = new JSONObject(getConfigString("zoo_trucksUnlockConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //LuckyWheel
        try {
            ((ConfigInfoContainer) configContainers.get("zoo_")).luckyWheelRewards = new JSONObject(getConfigString("zoo_luckyWheelRewards"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when some keys failed to parse. It marks that a full pass has run, not that
        // every value is valid.
        isRemoteConfigReady = true;
    }

    /**
     * Default until applyRemoteConfig reads the key of the same name.
     */
    public static boolean shouldStopOnPauseNotificationScheduling = false;

    /**
     * Per-world parsed config, one instance for each configContainers prefix. Fields stay null
     * until applyRemoteConfig parses their keys.
     */
    public static class ConfigInfoContainer{
        public JSONObject warehouse;
        public JSONObject generator;
        public JSONArray stageSequence;
        public JSONObject maxAgentCount;
        public JSONObject powerUpsConfig;
        public JSONObject trucksUnlockConfig;
        public JSONObject luckyWheelRewards;

    }

    /**
     * Stores the flag in Storage and turns ads off for the current session as well.
     */
    public static void removeAds() {
        Storage.putString("REMOVE_ADS", "true");
        AdManager.disableAds();
        adsDisabled = true;
    }


}
