/*
 * Runs dynamically configured in-app-purchase panels from a received config pack. A pack whose
 * signature differs from the last one is parsed on a new thread into asset definitions, panels,
 * bundle names and remote assets. Bundles then download one at a time, each chained from the
 * listener callback of the one before. After the last bundle, pending panels load their children,
 * and onPanelReady queues a panel and tries to show it through its trigger actions. All state
 * lives in shared static collections that initialize creates, so it must run before any other
 * call; the game loop drives update, render and the touch handlers.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.DynamicPanels.RemoteAssets.RemoteAsset;
import com.taltavik.IdleGame.DynamicPanels.RemoteAssets.RemoteAssetManager;
import com.taltavik.IdleGame.DynamicPanels.ui.MessageQueueDynamicPanel;
import com.taltavik.ext_gamemanager.assetbundles.AssetBundleManagerListner;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.IAPPackListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIapPanelManager implements IAPPackListener, AssetBundleManagerListner {

    /**
     * Cap on cached bundles kept on disk; unloadUnusedBundles deletes the oldest bundles the
     * current config does not list until the count is back at this value. initialize resets it to
     * 3.
     */
    public static int maxActiveBundles = 3;
    /**
     * Asset JSON keyed by asset id; onAllBundlesLoaded hands each pending panel the entry for its
     * assetId.
     */
    public static DictionaryKeyValueConcurrent<String, JSONObject> assetDefinitions;
    /**
     * Top-level panels and their direct children keyed by panel id; removeExpiredEntries also uses
     * it to decide which expired entries still matter.
     */
    public static DictionaryKeyValueConcurrent<String, Panel> panelsById;
    /**
     * Top-level panels only, in config order; onTouchDown walks this list, so children are never
     * hit-tested here.
     */
    public static ArrayList<Panel> loadedPanels;
    /**
     * Panels waiting for every bundle to finish downloading before they load their children.
     */
    public static ArrayList<Panel> pendingPanels;
    /**
     * Panels passed to onPanelReady, kept so a later game-view change can display them again.
     */
    public static ArrayList<Panel> readyToShowPanels;
    /**
     * Panels drawn and updated each frame, both in reverse index order.
     */
    public static ArrayList<Panel> activePanels;

    /**
     * Storage keys; dropping the "expired_" prefix from an entry gives the panel id it belongs to.
     */
    public static ArrayList<String> expiredBundles;

    public static String[] bundleNames;
    /**
     * Index into bundleNames of the bundle being downloaded; reset sets it back to 0 for a new
     * config.
     */
    public static int bundleIndex = 0;
    /**
     * Priority of the game view seen on the last change; it starts at 0, so a first view with
     * priority 0 counts as no change.
     */
    public static int lastGameStateId;
    public static DictionaryKeyValueConcurrent<String, Asset> loadedAssets;
    public static DictionaryKeyValueConcurrent<String, ArrayList<Panel>> assetPanelMap;
    public static DictionaryKeyValueConcurrent<String, RemoteAsset> remoteAssetMap;
    /**
     * Bundle names ordered oldest first, since markBundleLoaded moves each loaded bundle to the
     * end; persisted under "panel_bundles".
     */
    public static ArrayList<String> cachedBundles;
    public static DynamicIapPanelManager instance;
    /**
     * When this is set and the new view priority is not -1, a view change makes only this panel
     * active.
     */
    public static Panel currentPanel;
    public static boolean initialized;
    public static MessageQueueDynamicPanel messageQueue;

    public static DictionaryKeyValue valueMap;
    /**
     * Signature of the last processed pack; initialize sets it to null so the first pack is always
     * processed.
     */
    public static String lastSignature;
    /**
     * Name of the bundle being downloaded; load callbacks for any other name are ignored.
     */
    public static String currentBundle;
    /**
     * Used only for the download timing log in onAssetBundleLoaded.
     */
    public static long downloadStartTime;
    public long downloadEndTime;

    public DynamicIapPanelManager(){

    }

    /**
     * Ignores duplicates, so a panel is drawn and updated at most once per frame.
     */
    public static void addActivePanel(Panel panel) {
        if (activePanels.contains(panel)) return;
        activePanels.add(panel);
    }

    public static void removeActivePanel(Panel panel) {
        activePanels.remove(panel);
        onPanelHidden(panel);
    }

    public static void onPanelHidden(Panel panel) {

    }

    /**
     * Walks from the last index down, so the panel at index 0 is drawn last and ends up on top.
     * Confetti and then the message queue are painted above all panels; a confetti exception is
     * printed so the queue still draws.
     */
    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = activePanels.size() - 1; i >= 0; i--) {
            Panel panel = activePanels.get(i);
            panel.draw(polygonSpriteBatch);
        }

        try {
            BurstingConfettiGeneratorTimeBased.getInstance().paint2(polygonSpriteBatch);
        } catch (Exception e) {
            e.printStackTrace();
        }

        messageQueue.draw(polygonSpriteBatch);
    }

    /**
     * Touch-ups are never reported as consumed.
     */
    public static boolean onTouchUp(float x, float y) {
        return false;
    }

    /**
     * Only active panels are tested, in loaded order. Once one consumes the touch, the `consumed
     * ||` short-circuit skips handleTouch on the rest. Example: with A and B both active, if A
     * returns true then B is never asked and the result is true.
     */
    public static boolean onTouchDown(float x, float y) {
        boolean consumed = false;
        for (int i = 0; i < loadedPanels.size(); i++) {
            Panel p = loadedPanels.get(i);
            if (activePanels.contains(p)) {
                if (consumed || p.handleTouch(x, y)) consumed = true;
            }
        }
        return consumed;
    }


    /**
     * On desktop the map goes to DesktopStub. Elsewhere each entry is copied, with keys cast to
     * String, into the extension's own dictionary type before DynamicConfigManager saves it.
     */
    public static void saveDynamicConfig(DictionaryKeyValue<String, String> valueMap) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            DesktopStub.sendIapRequest(valueMap);
        } else {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, String> valueMap2 = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            for (Object o : valueMap.keys()) {
                String key = (String) o;
                valueMap2.put(key, valueMap.get(key));
            }
            DynamicConfigManager.saveIAPPack(valueMap2);
        }
    }


    /**
     * reset runs on the calling thread before the parser thread starts. A missing "assets",
     * "panels" or "bundles" key throws inside the thread, which prints the error and skips every
     * later step, downloads included. "remoteAssets" is optional.
     */
    public static void loadPanelsFromJson(JSONObject jsonObject) {
        reset();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray assets = jsonObject.getJSONArray("assets");
                    for (int i = 0; i < assets.length(); i++) {
                        JSONObject assetMetaData = assets.getJSONObject(i);
                        assetDefinitions.put(assetMetaData.getString("id"), assetMetaData);
                    }

                    JSONArray panels = jsonObject.getJSONArray("panels");

                    for (int i = 0; i < panels.length(); i++) {
                        JSONObject panelMetaData = panels.getJSONObject(i);

                        Panel panel = new Panel(panelMetaData);
                        System.out.println("<<DynamicPanels>> created panel with meta data " + panelMetaData);

                        System.out.println("<<DynamicPanels>> Launch count is " + panel.resolveValue("str_launchCount", "not defined"));
                        panelsById.put(panel.panelId, panel);
                        getLoadedPanels().add(panel);
                        getPendingPanels().add(panel);
                        for (int j = 0; j < panel.children.size(); j++) {
                            Panel childPanel = panel.children.get(j);
                            panelsById.put(childPanel.panelId, childPanel);
                        }

                    }
                    // Actions run only after every panel and child is registered, and children's
                    // actions run too.
                    Object[] keys = panelsById.keys();
                    for (int i = 0; i < keys.length; i++) {
                        panelsById.get((String) keys[i]).runAllActions();
                    }

                    // Bundle order in the config is the download order.
                    JSONArray bundleNamesJson = jsonObject.getJSONArray("bundles");
                    setBundleNames(new String[bundleNamesJson.length()]);
                    for (int i = 0; i < getBundleNames().length; i++) {
                        getBundleNames()[i] = bundleNamesJson.getString(i);
                    }
                    if(jsonObject.has("remoteAssets")) {
                        JSONArray remoteAssets = jsonObject.getJSONArray("remoteAssets");
                        for (int i = 0; i < remoteAssets.length(); i++) {
                            JSONObject remoteAssetMetaData = remoteAssets.getJSONObject(i);
                            RemoteAsset remoteAsset = new RemoteAsset(remoteAssetMetaData);
                            remoteAssetMap.put(remoteAsset.assetId, remoteAsset);
                        }
                    }
                    // Downloading starts before the purge; the purge checks expired entries
                    // against the panel ids of the new config.
                    startLoading();
                    purgeExpiredBundles();
                    System.out.println("<<DynamicPanels>> Loaded panels");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    public static void setCurrentPanel(Panel panel) {
        currentPanel = panel;
    }

    /**
     * On a view change, a set current panel with priority not -1 becomes active and the method
     * returns at once, skipping panel updates for that frame. Otherwise the active list is cleared
     * and every ready panel and its children go through displayPanel again. Active panels are then
     * updated in reverse order.
     */
    public static void update() {
        messageQueue.update();
        BurstingConfettiGeneratorTimeBased.getInstance().update5();

        if (hasGameStateChanged()) {
            int newGameStateId = GameManager.currentView.getPriority();

            lastGameStateId = newGameStateId;
            Panel panel = currentPanel;

            if (!(panel == null) && (!(newGameStateId == -1))) {
                addActivePanel(panel);
                return;
            } else {
                activePanels.clear();
                for (int i = 0; i < readyToShowPanels.size(); i++) {
                    if (!activePanels.contains(readyToShowPanels.get(i))) {
                        displayPanel(readyToShowPanels.get(i));
                        if (readyToShowPanels.get(i).children != null && readyToShowPanels.get(i).children.size() > 0) {
                            for (int j = 0; j < readyToShowPanels.get(i).children.size(); j++) {
                                displayPanel(readyToShowPanels.get(i).children.get(j));
                            }
                        }
                    }
                }
            }
        }
        for (int i = activePanels.size() - 1; i >= 0; i--) {
            Panel panel = activePanels.get(i);
            panel.update();
        }

    }

    public static ArrayList<Panel> getLoadedPanels() {
        return loadedPanels;
    }

    public static ArrayList<Panel> getPendingPanels() {
        return pendingPanels;
    }

    public static String[] getBundleNames() {
        return bundleNames;
    }

    /**
     * Returns its argument so the caller can use the array directly.
     */
    public static String[] setBundleNames(String[] bundleNames) {
        DynamicIapPanelManager.bundleNames = bundleNames;
        return bundleNames;
    }


    public static void startLoading() {
        downloadNextBundle();
    }

    public static void purgeExpiredBundles() {
        removeExpiredEntries();
    }

    public static ArrayList<String> getCachedBundles() {
        return cachedBundles;
    }



    /**
     * An expired panel runs its expire handling and shows nothing. Otherwise its trigger actions
     * are tried in order with the shared Action.triggerType, and the loop stops at the first that
     * fires, so each call fires at most one.
     */
    public static void displayPanel(Panel panel) {
        if (panel.isExpired()) {
            panel.triggerExpire();
            return;
        }

        if (panel.triggerActions != null) {
            for (int i = 0; i < panel.triggerActions.length; i++) {
                Action action = panel.triggerActions[i];
                if (action.tryTrigger(panel, Action.triggerType)) {
                    break;
                }
            }
        }
    }


    @Override
    public void onIAPPackReceived(JSONObject jsonObject) {

        System.out.println("<<DynamicPanels>> onIAPPackReceived " + jsonObject + " " + this);
        System.out.println("<<DynamicPanels>> onIAPPackReceived not using test json" + jsonObject + " " + this);
        int counter  = 0;
        while (!initialized && counter < 50) {
            // wait up to five seconds for initialization
            counter++;
            PlatformService.sleep(100);
        }
        try {
            String signature = jsonObject.getString("signature");
            JSONObject params = jsonObject.getJSONObject("params");

            if (!signature.equals(lastSignature)) {
                System.out.println("<<DynamicPanels>> onIAPPackReceived last processed signature does not match" + jsonObject);
                lastSignature = signature;
                loadPanelsFromJson(params);
                System.out.println("<<DynamicPanels>> onIAPPackReceived Json processed" + jsonObject);
            }
        } catch (Exception e) {
            System.out.println("<<DynamicPanels>> Exception while matching signature" + jsonObject);
            e.printStackTrace();
        }
    }

    /**
     * Registers this instance as listener for every bundle. bundleIndex must be inside
     * bundleNames: with an empty "bundles" array the index 0 lookup throws, and
     * loadPanelsFromJson's handler catches it.
     */
    public static void downloadNextBundle() {
        downloadStartTime = System.currentTimeMillis();
        AssetsBundleManager.setListener(instance);
        currentBundle = bundleNames[bundleIndex];
        AssetsBundleManager.downloadBundle(currentBundle);
    }

    @Override
    public void onAssetBundleLoaded(String fileName) {
        if (!fileName.equals(currentBundle)) return;
        AssetsBundleManager.registerBundlePath(fileName.replace("_", "/"));

        markBundleLoaded(fileName);

        bundleIndex++;
        if (bundleIndex < bundleNames.length) {
            downloadNextBundle();
        } else {
            onAllBundlesLoaded();
        }
        unloadUnusedBundles();
        downloadEndTime = System.currentTimeMillis();
        System.out.println("Time To download " + fileName + (downloadEndTime - downloadStartTime));
    }

    /**
     * Frees every loaded asset before clearing the map. cachedBundles, expiredBundles,
     * remoteAssetMap, assetPanelMap and currentPanel are left untouched.
     */
    public static void reset() {
        currentBundle = "";

        pendingPanels.clear();
        readyToShowPanels.clear();
        activePanels.clear();
        panelsById.clear();
        loadedPanels.clear();
        pendingPanels.clear();
        assetDefinitions.clear();
        bundleIndex = 0;
        Object[] keys = loadedAssets.keys();
        for (int i = 0; i < keys.length; i++) {
            Asset asset = loadedAssets.get((String) keys[i]);
            asset.deallocate();
        }
        loadedAssets.clear();
    }

    /**
     * The listener is cleared first, so further bundle callbacks no longer reach this manager.
     * Each pending panel then loads its children from its own asset's JSON.
     */
    public static void onAllBundlesLoaded() {
        AssetsBundleManager.setListener(null);
        for (int i = 0; i < pendingPanels.size(); i++) {
            JSONObject assetMetaData = assetDefinitions.get(pendingPanels.get(i).assetId);
            pendingPanels.get(i).loadChildren(assetMetaData);
        }
    }

    /**
     * Kept in readyToShowPanels so a later game-view change can display the panel again, then
     * displayed at once along with its direct children.
     */
    public static void onPanelReady(Panel panel) {

        System.out.println("<<DynamicPanels>> Panel ready to show " + panel.panelId);

        readyToShowPanels.add(panel);
        displayPanel(panel);
        if (panel.children != null && panel.children.size() > 0) {
            for (int j = 0; j < panel.children.size(); j++) {
                displayPanel(panel.children.get(j));
            }
        }
    }


    /**
     * Posted to the render thread with postRunnable, so cachedBundles changes there. The saved
     * value is the list's string form, which initialize reads back by stripping brackets and
     * spaces and splitting on commas.
     */
    public final void markBundleLoaded(final String bundleName) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // move the bundle to the end of the cache order
                getCachedBundles().remove(bundleName);
                getCachedBundles().add(bundleName);
                Storage.putString("panel_bundles", getCachedBundles().toString());
            }
        });
    }

    /**
     * Duplicate entries are ignored.
     */
    public static void addExpiredBundle(String replace) {
        if (expiredBundles.contains(replace)) return;
        expiredBundles.add(replace);
    }

    /**
     * Example: entry "expired_p1" gives id "p1". If the current config has no panel p1, that
     * storage key is removed and the entry dropped. i-- keeps the loop on the element that shifts
     * into the freed slot.
     */
    public static void removeExpiredEntries() {
        for (int i = 0; i < expiredBundles.size(); i++) {
            String id = expiredBundles.get(i).replace("expired_", "");
            boolean panelFound = panelsById.containsKey(id);
            if (!panelFound) {
                Storage.removeKey(expiredBundles.get(i));
                expiredBundles.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Records the asset under its id and takes the panel off that asset's waiting list, dropping
     * the list once it is empty.
     */
    public static void registerAssetPanel(Asset asset, Panel panel) {
        loadedAssets.put(asset.id, asset);

        ArrayList<Panel> panels = assetPanelMap.get(asset.id);
        if (panels != null) {
            panels.remove(panel);
            if (panels.size() == 0) {
                assetPanelMap.remove(asset.id);
            }
        }
    }

    /**
     * Runs on the render thread and only when over the cap. It walks oldest first and deletes
     * bundles the current config does not name, with i-- after each removal. Example: cap 3,
     * cached [a,b,c,d,e], config [d,e] leaves [c,d,e]. The list is saved again even when nothing
     * was deleted.
     */
    public static void unloadUnusedBundles() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (getCachedBundles().size() > maxActiveBundles) {
                    for (int i = 0; i < getCachedBundles().size() && getCachedBundles().size() > maxActiveBundles; i++) {
                        String bundle = getCachedBundles().get(i);
                        boolean isBundleInUse = false;
                        for (int j = 0; j < getBundleNames().length; j++) {
                            if (getBundleNames()[j].equals(bundle)) {
                                isBundleInUse = true;
                            }
                        }
                        if (!isBundleInUse) {
                            AssetsBundleManager.deleteBundle(bundle);
                            getCachedBundles().remove(bundle);
                            i--;
                        }
                    }

                    Storage.putString("panel_bundles", getCachedBundles().toString());

                }
            }
        });
    }

    /**
     * Recreates all shared state and the listener instance. initialized stays false until the end,
     * so onIAPPackReceived waits meanwhile. Stored bundle names are restored only if the bundle
     * manager reports them loaded.
     */
    public static void initialize() {
        System.out.println("<<DynamicPanels>> init");
        initialized = false;
        lastSignature = null;

        instance = new DynamicIapPanelManager();
        assetDefinitions = new DictionaryKeyValueConcurrent<>();
        panelsById = new DictionaryKeyValueConcurrent<>();
        loadedPanels = new ArrayList<Panel>();
        pendingPanels = new ArrayList<Panel>();
        readyToShowPanels = new ArrayList<Panel>();
        activePanels = new ArrayList<Panel>();
        bundleIndex = 0;

        loadedAssets = new DictionaryKeyValueConcurrent<>();
        remoteAssetMap = new DictionaryKeyValueConcurrent<>();
        cachedBundles = new ArrayList<String>();
        assetPanelMap = new DictionaryKeyValueConcurrent<>();
        valueMap = new DictionaryKeyValue<String, String>();
        expiredBundles = new ArrayList<String>();
        currentBundle = "";
        maxActiveBundles = 3;
        messageQueue = new MessageQueueDynamicPanel();
        RemoteAssetManager.load();
        BitmapCacher.loadConfettiFrames();

        {
            String[] alreadyDownloadedBundles = Storage.getString("panel_bundles", "").replace("[", "").replace("]", "").replace(" ", "").split(",");
            for (int i = 0; i < alreadyDownloadedBundles.length; i++) {
                if (AssetsBundleManager.isBundleLoaded(alreadyDownloadedBundles[i])) {
                    cachedBundles.add(alreadyDownloadedBundles[i]);
                }
            }
        }
        initialized = true;
    }

    public static Asset getAsset(String asset) {
        return loadedAssets.get(asset);
    }

    /**
     * A null current view never counts as a change.
     */
    public static boolean hasGameStateChanged() {
        if (GameManager.currentView != null && GameManager.currentView.getPriority() != lastGameStateId) {
            return true;
        }
        return false;
    }

    public static void clearCurrentPanel(Panel panel) {
        currentPanel = null;
    }

    /**
     * Queues the text in white at (x, y) with offset point (0, y1); the other arguments pass
     * through unchanged.
     */
    public static void showFloatingText(String text, int layer, float x, float y, float y1, float scale, float v) {
        messageQueue.addPanel("" + text, layer, new Point(x, y), new Point(0, y1), 255, 255, 255, scale, true, v,false);
    }

    /**
     * The id must come from the config's "remoteAssets"; the asset is saved before its bundle is
     * loaded.
     */
    public static void loadRemoteAsset(String s) {
        RemoteAsset remoteAsset = remoteAssetMap.get(s);
        remoteAsset.save();
        remoteAsset.loadBundle();
    }
}
