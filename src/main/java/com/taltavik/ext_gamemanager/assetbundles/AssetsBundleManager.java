/*
 * Resolves asset paths and tracks bundle state in static concurrent sets shared by the render
 * thread and worker threads. getFileHandle applies any remote-asset path replacement first, then
 * prefers the local downloaded copy. Bundle checks go from the loaded set to a disk check that
 * caches a hit. A missing bundle starts a background check that marks it loaded and notifies the
 * listener, or leaves it unloaded.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.IdleGame.DynamicPanels.RemoteAssets.RemoteAssetManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Finds asset files: a file from a downloaded bundle (local folder "bundles", asset paths kept)
 * wins over the shipped one (Gdx.files.internal). A bundle "a_b" holds the folder "a/b".
 * A bundle counts as loaded when its folder is on disk, under "bundles" or among the shipped
 * assets; downloadBundle fetches nothing.
 */
public class AssetsBundleManager {
    public static final String BUNDLES_FOLDER = "bundles";

    public static class BundlesMetaData {
        public String bundleId;
        public String bundleName;

        public BundlesMetaData(String bundleId, String bundleName) {
            this.bundleId = bundleId;
            this.bundleName = bundleName;
        }
    }

    /**
     * These are concurrent sets because downloadBundle's worker thread adds and removes entries
     * while other code reads them.
     */
    public static Set<String> loadedBundles = ConcurrentHashMap.newKeySet();
    public static Set<String> loadingBundles = ConcurrentHashMap.newKeySet();
    public static AssetBundleManagerListner listener;
    public static boolean bundlesInitialized;
    /** The shipped assets. */
    public static BundlesMetaData metaData = new BundlesMetaData("assets", "assets");

    public static FileHandle getFileHandle(String path) {
        // An equipped or loaded remote asset's replacement (original -> replacement) swaps the
        // start of the path it names.
        if (RemoteAssetManager.replacements != null) {
            // Only the first original that prefixes the path is applied, in the map's key order.
            // For example, "ui/" mapped to "ui_v2/" turns "ui/btn.png" into "ui_v2/btn.png".
            for (Object original : RemoteAssetManager.replacements.keys()) {
                if (path.startsWith((String) original)) {
                    path = RemoteAssetManager.replacements.get(original) + path.substring(((String) original).length());
                    break;
                }
            }
        }
        // For "ui/btn.png" this checks the local "bundles/ui/btn.png" first. Otherwise it returns
        // the internal handle, which may not exist.
        FileHandle downloaded = Gdx.files.local(BUNDLES_FOLDER + "/" + path);
        if (downloaded.exists()) return downloaded;
        return Gdx.files.internal(path);
    }

    public static boolean isFileMissing(String path) {
        return !getFileHandle(path).exists();
    }

    public static boolean isBundleOnDisk(String bundleName) {
        // Every underscore becomes a slash, so "farm_items" is looked for as the folder
        // "farm/items".
        String folder = bundleName.replace("_", "/");
        return Gdx.files.local(BUNDLES_FOLDER + "/" + folder).exists() || Gdx.files.internal(folder).exists();
    }

    public static boolean isBundleLoaded(String bundleName) {
        if (loadedBundles.contains(bundleName)) return true;
        if (!isBundleOnDisk(bundleName)) return false;
        // A bundle found on disk is cached as loaded, so later checks skip the file system until
        // deleteBundle removes the entry.
        loadedBundles.add(bundleName);
        return true;
    }

    public static boolean isBundleLoading(String bundleName) {
        return loadingBundles.contains(bundleName);
    }

    /**
     * Takes a bundle name ("a_b") or its folder ("a/b"); downloads the bundle unless loaded.
     */
    public static void loadBundle(String bundle) {
        // Turns the folder form into the bundle name, so both spellings share one set entry.
        String bundleName = bundle.replace("/", "_");
        if (!isBundleLoaded(bundleName)) downloadBundle(bundleName);
    }

    /**
     * The only caller passes (true, true): a download request in the background.
     */
    public static void loadBundle(String bundleName, boolean download, boolean inBackground) {
        loadBundle(bundleName);
    }

    /**
     * In the background: a bundle on disk is marked loaded, and the listener set at the call hears of
     * it on the render thread (panel assets load there); any other bundle stays unloaded.
     */
    public static void downloadBundle(final String bundleName) {
        // Set.add returns false for a name that is already loading, so a second request during a
        // check starts no second thread.
        if (!loadingBundles.add(bundleName)) return;
        final AssetBundleManagerListner target = listener;
        new Thread(new Runnable() {
            public void run() {
                boolean present = isBundleOnDisk(bundleName);
                if (present) loadedBundles.add(bundleName);
                // The bundle leaves the loading set only after the loaded set is updated, so a
                // present bundle is never seen as neither loading nor loaded.
                loadingBundles.remove(bundleName);
                if (!present) {
                    System.out.println("AssetsBundleManager: " + bundleName + " is not on disk, not loaded");
                    return;
                }
                // With no listener, the bundle is still marked loaded; it is just not announced.
                if (target != null) Gdx.app.postRunnable(() -> target.onAssetBundleLoaded(bundleName));
            }
        }).start();
    }

    /**
     * Removes the downloaded copy; shipped assets stay.
     */
    public static void deleteBundle(String bundleName) {
        loadedBundles.remove(bundleName);
        FileHandle folder = Gdx.files.local(BUNDLES_FOLDER + "/" + bundleName.replace("_", "/"));
        // Only the local folder is deleted. A shipped copy makes the next isBundleLoaded call
        // report the bundle loaded again.
        if (folder.exists()) folder.deleteDirectory();
    }

    /**
     * Marks the bundle that holds this folder ("a/b" for "a_b") as ready to use.
     */
    public static void registerBundlePath(String path) {
        loadedBundles.add(path.replace("/", "_"));
    }

    public static void setListener(AssetBundleManagerListner bundleListener) {
        listener = bundleListener;
    }

    public static boolean isBundleInitialized() {
        return bundlesInitialized;
    }

    public static BundlesMetaData getBundlesMetaData() {
        return metaData;
    }

    /**
     * Takes the bundle set's id; the bundles are then initialized.
     */
    public static void updateRemoteAssets(String bundleId, JSONObject assets, boolean forceDownload) {
        metaData.bundleId = bundleId;
        bundlesInitialized = true;
    }
}
