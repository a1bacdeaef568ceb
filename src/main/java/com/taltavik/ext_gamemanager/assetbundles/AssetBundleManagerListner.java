/*
 * Callback from AssetsBundleManager, delivered on the render thread after a bundle is marked
 * loaded.
 */
package com.taltavik.ext_gamemanager.assetbundles;

/**
 * Told by AssetsBundleManager when a requested bundle has been loaded.
 */
public interface AssetBundleManagerListner {
    void onAssetBundleLoaded(String bundleName);
}
