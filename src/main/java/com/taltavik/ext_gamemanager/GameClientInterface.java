/*
 * Contract the game fulfils for the extension layer. It covers content id lists, stored key-value
 * data, device and session identity, screen metrics, the current view, and actions such as showing
 * dialogs, opening the store, and updating or resetting views.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * What the extensions ask of the game (ExtensionGDX.gameClientInterface).
 */
public interface GameClientInterface {
    String[] getEmptyIds();

    String[] getAdditionalIds();

    String[] getSkinIds();

    String[] getStageIds();

    Object getRewardState();

    Object getMetric(int viewId, int retryCount, int metricKnownId);

    Object getExtra(int viewId, int retryCount, int metricKnownId);

    int getGameId();

    boolean isDebugEnabled();

    boolean canPlay();

    Map getAnalyticsParams();

    float getSafeWidth();

    void removeStoredKey(String key);

    /**
     * PlatformService.getFetchParams accepts null here and then sends no stored values.
     */
    Map getStoredValues();

    GameViewInterface getCurrentView();

    void showPlatformUi();

    void showDialog(String token, String descToken, boolean negativeButton, DialogBoxButtonInfo... buttons);

    int getScreenHeight();

    int getViewId();

    void openStore();

    HashMap getDeviceInfo();

    boolean isAdFlowEnabled();

    int getDesignWidth();

    void onTouchAt(float x, float y);

    void storeString(String key, String data);

    String getStoredString(String key, String def);

    void updateView(int viewId);

    void setDebug(boolean debugEnabled);

    void onPause();

    int getRetryCount();

    void flushNetwork();

    /**
     * PlatformService.getDeviceUID returns this value unchanged.
     */
    String getDeviceUid();

    void resetToMenu();

    String getSessionToken();

    void resetGame();
}
