package com.taltavik.newgameproject.menu;

/**
 * The object waiting for a rewarded video. Game holds one (Game.adListener) and tells it how the
 * video ended.
 */
public interface AdEventListener {
    // The video was watched to the end: grant the reward.
    void onAdRewarded();

    // No video could be shown.
    void onAdFailed();

    // No video can be shown because there is no internet connection.
    void onAdClosed();
}
