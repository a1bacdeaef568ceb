// Stand-in for the remote-config service (riextensions RemoteConfigManager). Values come from the
// "remote_config" object of ExtensionManager.configJson (filled from the config server by
// DesktopStub.fetchRemoteConfig). Each fetch's end is told to every listener on the main thread
// (ExtensionGDX.update), whether the server answered or not; a listener added after a fetch ended
// is told that fetch's state too.
package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class RemoteConfigManager {
    /** fetched: first answer from the server; refetched: a later one; failed: no answer, values kept. */
    public enum RemoteConfigState {fetched, refetched, failed}

    public static DictionaryKeyValue values = new DictionaryKeyValue();
    public static ArrayList<RemoteConfigListener> listeners = new ArrayList<RemoteConfigListener>();
    /** Listeners not yet told the state of the last fetch. */
    public static ArrayList<RemoteConfigListener> toNotify = new ArrayList<RemoteConfigListener>();
    /** State of the last ended fetch, null while none has ended. */
    public static RemoteConfigState state;
    public static RemoteConfigState parsedState;
    public static JSONObject lastParsedConfig;
    public static boolean answeredOnce;

    public static String getValue(String key, String defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (String) value;
    }

    public static DictionaryKeyValue getAllValues() {
        return values;
    }

    public static void addListener(RemoteConfigListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            if (state != null) toNotify.add(listener);
        }
    }

    /**
     * Reads remote_config into the values (each as a string). A config object not seen before is
     * a server answer; the same object again means the fetch got no answer.
     */
    public static void parseConfig() {
        JSONObject config = ExtensionManager.configJson;
        if (config == lastParsedConfig) {
            parsedState = RemoteConfigState.failed;
            return;
        }
        lastParsedConfig = config;
        JSONObject remoteConfig = config.optJSONObject("remote_config");
        if (remoteConfig != null) {
            Iterator<String> keys = remoteConfig.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, String.valueOf(remoteConfig.get(key)));
            }
        }
        parsedState = answeredOnce ? RemoteConfigState.refetched : RemoteConfigState.fetched;
        answeredOnce = true;
    }

    /**
     * Ends the fetch: every listener is told its state on the next main-thread update.
     */
    public static void updateGlobalVariables() {
        synchronized (listeners) {
            state = parsedState == null ? RemoteConfigState.failed : parsedState;
            parsedState = null;
            toNotify.clear();
            toNotify.addAll(listeners);
        }
    }

    /**
     * Called each frame on the main thread by ExtensionGDX.update.
     */
    public static void dispatch() {
        ArrayList<RemoteConfigListener> targets;
        RemoteConfigState current;
        synchronized (listeners) {
            if (toNotify.isEmpty()) return;
            targets = new ArrayList<RemoteConfigListener>(toNotify);
            toNotify.clear();
            current = state;
        }
        for (RemoteConfigListener listener : targets) {
            listener.onConfigStateChanged(current);
        }
    }
}
