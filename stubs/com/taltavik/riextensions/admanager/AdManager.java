// Stand-in for the ad network (riextensions AdManager). There is no ad network here: no ad is ever
// ready, and every load request is answered with a download failure.
package com.taltavik.riextensions.admanager;

import com.badlogic.gdx.Gdx;

public class AdManager {
    public static boolean initialized = false;
    public static boolean adsEnabled = true;
    public static AdManagerEvents listener;

    public static void setListener(AdManagerEvents adListener) {
        listener = adListener;
    }

    public static void enableAds() {
        adsEnabled = true;
    }

    public static void disableAds() {
        adsEnabled = false;
    }

    public static boolean isAdReady(String placement) {
        return false;
    }

    public static boolean isAdLoading(String placement) {
        return false;
    }

    /**
     * The load fails at once (no network); the listener hears it on the main thread, as it would
     * from the real network.
     */
    public static void cacheAd(final String placement) {
        if (!adsEnabled) {
            System.out.println("[AdManager] ads disabled, not loading " + placement);
            return;
        }
        System.out.println("[AdManager] no ad network here, " + placement + " not loaded");
        final AdManagerEvents target = listener;
        if (target == null) return;
        Runnable failed = new Runnable() {
            public void run() {
                target.onAdDownloadFailed(placement);
            }
        };
        if (Gdx.app != null) Gdx.app.postRunnable(failed);
        else failed.run();
    }

    public static void showAd(String placement) {
        System.out.println("[AdManager] no ad ready for " + placement + ", nothing shown");
    }
}
