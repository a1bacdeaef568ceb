// Stand-in for the ad network's callback interface (riextensions admanager); the game implements it.
package com.taltavik.riextensions.admanager;

public interface AdManagerEvents {
    void onAdShown();

    void onAdEvent();

    void onReturnFromAd();

    void onVideoSkipped();

    void onRewardedVideoComplete();

    void onAdDownloadEvent(String placement);

    void onAdDownloadFailed(String placement);
}
