/*
 * Sends configuration requests from the desktop build. Each method runs on a new thread and builds
 * a form-encoded query from fixed app fields plus every stored preference. It posts the query to
 * the backend URL taken from the backend.url property, then the BACKEND_URL variable, then a
 * default. If the JSON reply holds "iap_pack", it hands the pack to a new DynamicIapPanelManager
 * on the render thread. sendIapRequest also adds the caller's pack-only parameters and records
 * request progress in DynamicConfigManager.iapOnlyRequestState.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DesktopStub {
    /**
     * Pending is set on the caller's thread before the worker starts, so callers see it at once.
     * Finished is set after the try block, so failures also end the pending state.
     */
    public static void sendIapRequest(final DictionaryKeyValue packOnly) {
        DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.pending;
        new Thread(new Runnable() {
            public void run() {
                try {
                    DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
                    params.put("platform", "android");
                    params.put("appVersionName", "81");
                    params.put("buildType", "amazon");
                    params.put("appVersion", "81");
                    params.put("packageName", "com.example.bikestunt1");
                    params.put("appName", "Bike Stunt");
                    params.put("deviceUID", "00000000-0000-0000-0000-000000000000");
                    params.put("IAPPackOnlyRequest", "true");

                    // Later puts overwrite earlier ones, so a stored preference with the same key
                    // as a fixed field replaces it, and the packOnly entries applied next win over
                    // both.
                    Map<String, String> storage = new HashMap<>();
                    storage.putAll(Storage.getAllPrefs());
                    for (Map.Entry<String, String> entrySet : storage.entrySet()) {
                        if (!(entrySet == null || entrySet.getKey() == null)) {
                            params.put(entrySet.getKey(), entrySet.getValue());
                            System.out.println("Key = " + entrySet.getKey() + " value = " + entrySet.getValue());
                        }
                    }
                    // Keys and values are cast to String, so a non-string entry throws. The
                    // exception is caught below, and no request is sent.
                    Object[] keys = packOnly.keys();
                    for (int i = 0; i < keys.length; i++) {
                        params.put((String) keys[i], (String) packOnly.get(keys[i]));
                    }
                    String response = PlatformService.postRequest(System.getProperty("backend.url", System.getenv().getOrDefault("BACKEND_URL", "https://backend.example/BackendManager/BackendManager.php")), buildQuery(params));
                    // A reply that is not JSON throws here and is printed, and no pack is
                    // delivered.
                    JSONObject responseJSON = new JSONObject(response);
                    if (responseJSON.has("iap_pack")) {
                        // The pack is handed over on the render thread: replacing the old panels
                        // frees their textures.
                        JSONObject pack = responseJSON.getJSONObject("iap_pack");
                        Gdx.app.postRunnable(() -> new DynamicIapPanelManager().onIAPPackReceived(pack));
                    }
                    Debug.log("Response " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
            }
        }).start();
    }

    /**
     * Each pair gets a leading "&", including the first, so {a: "x y"} gives "&a=x+y" and an empty
     * dictionary gives "". A pair whose encoding throws, such as one with a null value, is printed
     * and left out.
     */
    public static String buildQuery(DictionaryKeyValue params) {
        String query = "";
        Object[] keys = params.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                String key = URLEncoder.encode((String) keys[i], "UTF-8");
                query = query + ("&" + key + "=" + URLEncoder.encode((String) params.get(keys[i]), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return query;
    }

    /**
     * Follows the same flow as sendIapRequest. It first calls Storage.initPrefs() on the worker
     * thread, adds no pack-only parameters and leaves the request state alone.
     */
    public static void sendConfigRequest() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Storage.initPrefs();
                    DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
                    params.put("platform", "android");
                    params.put("appVersionName", "76.0");
                    params.put("buildType", "amazon");
                    params.put("appVersion", "76");
                    params.put("packageName", "com.example.idlefarmingtycoon");
                    params.put("appName", "Idle Farming Tycoon");
                    params.put("deviceUID", "00000000-0000-0000-0000-000000000000");
                    Map<String, String> storage = new HashMap<>();
                    storage.putAll(Storage.getAllPrefs());
                    for (Map.Entry<String, String> entrySet : storage.entrySet()) {
                        if (!(entrySet == null || entrySet.getKey() == null)) {
                            params.put(entrySet.getKey(), entrySet.getValue());
                            System.out.println("Key = " + entrySet.getKey() + " value = " + entrySet.getValue());
                        }
                    }
                    String response = PlatformService.postRequest(System.getProperty("backend.url", System.getenv().getOrDefault("BACKEND_URL", "https://backend.example/BackendManager/BackendManager.php")), buildQuery(params));
                    JSONObject responseJSON = new JSONObject(response);
                    if (responseJSON.has("iap_pack")) {
                        JSONObject pack = responseJSON.getJSONObject("iap_pack");
                        Gdx.app.postRunnable(() -> new DynamicIapPanelManager().onIAPPackReceived(pack));
                    }
                    Debug.log("Response " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
