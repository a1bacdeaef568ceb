/*
 * Static entry point for the extension layer. initExtensions builds the instance and the platform
 * service, counts a launch and installs the analytics client. On desktop it then loads app info
 * and either fetches remote config or calls RemoteConfigManager.updateGlobalVariables directly.
 * update runs RemoteConfigManager.dispatch only when it is called on the thread whose id it is
 * given.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.AnalyticsClientImpl;
import com.taltavik.DesktopStub;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the extensions and runs their per-frame work. On desktop the remote config is fetched
 * from the config server by DesktopStub.
 */
public class ExtensionGDX {
    public static ExtensionGDX instance;
    public static PlatformService platform;
    public static GameClientInterface gameClientInterface;

    /** Inset of screen points from the screen edges (display cut-outs); none on desktop. */
    public float offset;

    public float getOffset() {
        return offset;
    }

    /**
     * gameClientInterface must be set first.
     */
    public static void initExtensions() {
        instance = new ExtensionGDX();
        platform = new PlatformService();
        ExtensionManager.countLaunch();
        AnalyticsManager.client = new AnalyticsClientImpl();
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            DesktopStub.loadAppInfo();
            if (DesktopStub.appInfo == null) {
                // Without app info no fetch can be made; it ends here unanswered.
                System.out.println("ExtensionGDX: no app info, remote config not fetched");
                RemoteConfigManager.updateGlobalVariables();
            } else {
                DesktopStub.fetchRemoteConfig();
            }
        }
    }

    /**
     * The extension counters sent with each config fetch.
     */
    public static Map getExtensionParams() {
        Map params = new HashMap();
        // Counters are sent as decimal strings, so a launch count of 3 becomes "3".
        params.put("launchCount", "" + ExtensionManager.launchCount);
        params.put("sessionCount", "" + ExtensionManager.sessionCount);
        return params;
    }

    /**
     * Per frame; callbacks for the game are delivered only on its main thread.
     */
    public static void update(long mainThreadId) {
        // A call from any other thread returns without dispatching anything, so callers pass the
        // id of the thread that owns the game state.
        if (Thread.currentThread().getId() != mainThreadId) return;
        RemoteConfigManager.dispatch();
    }
}
