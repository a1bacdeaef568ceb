/*
 * Callback that receives a new remote configuration state.
 */
package com.taltavik.riextensions.remoteConfig;

public interface RemoteConfigListener {
    void onConfigStateChanged(RemoteConfigManager.RemoteConfigState state);
}
