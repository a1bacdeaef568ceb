/*
 * Describes one loadable resource built from a JSON entry. The constructor reads id, type, path
 * and the optional scales. load() then creates a bitmap, skeleton or font according to type and
 * records the result in the loaded and failed flags. deallocate() disposes whichever of the three
 * resources the type names. load() does its work only on the thread whose id equals
 * GameGDX.mainThreadId.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import org.json.JSONObject;

public class Asset {
    public String id;
    public String type;
    public String path;
    public GameFont font;
    public SkeletonResources skeleton;
    public Bitmap bitmap;
    public float scale;
    public float importScale;
    public boolean loaded = false;
    public boolean failed = false;

    /**
     * Both scales are read as strings and parsed, and each defaults to 1 when its key is absent.
     * Any exception, such as a missing id, type or path or an unparsable number, is printed and
     * stops reading. Later fields then keep their Java defaults, so a scale is 0 rather than 1.
     */
    public Asset(JSONObject json, Panel panel)
    {
        try {
            this.id = json.getString("id");
            this.type = json.getString("type");
            this.path = json.getString("path");
            this.importScale=json.has("import_scale")?Float.parseFloat(json.getString("import_scale")):1;
            this.scale=json.has("scale")?Float.parseFloat(json.getString("scale")):1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load() {
        try {
            // Calls from any other thread return at once and leave both flags as they were.
            if (Thread.currentThread().getId() != GameGDX.mainThreadId)
            {
                return;
            }
            loaded=false;
            switch (type) {
                case "bitmap":
                    bitmap = new Bitmap(""+path);
                    // A bitmap counts as loaded only when its texture was created.
                    if (bitmap.texture != null) {
                        markLoaded();
                    } else {
                        markFailed();
                    }
                    break;

                case "skeleton":
                    try {
                        Debug.log("<<Loading>> asset "+id);
                        // The skeleton name is the path with every "skeleton" substring removed,
                        // so "ui/skeleton_coin" gives "ui/_coin". Its JSON is read from the
                        // unchanged path plus ".json".
                        skeleton = new SkeletonResources((""+path).replace("skeleton", ""),
                                importScale,
                                AssetsBundleManager.getFileHandle(path + ".json").readString());
                        markLoaded();
                    } catch (Exception e) {
                        markFailed();
                        e.printStackTrace();
                    }
                    break;

                case "font":
                    try {
                        font = new GameFont(""+path);
                        markLoaded();
                    } catch (Exception e) {
                        markFailed();
                        e.printStackTrace();
                    }
                    break;

                // Unknown types are marked failed so that the wait below ends.
                default:
                    markFailed();
                    break;
            }
            System.out.println("Waiting to load "+id);
            // Block until the asset reports success or failure
            while (!loaded && !failed)
            {
                // Every branch above sets one flag before this loop, so the loop exits on its
                // first check. An exception thrown outside the inner try blocks jumps to the outer
                // catch and skips the loop entirely.
                Thread.sleep(16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markLoaded() {
        loaded = true;
    }

    public final void markFailed() {
        failed = true;
    }

    /**
     * Disposes and clears the field that matches type, and expects load() to have created that
     * resource. Types other than the three listed are ignored.
     */
    public void deallocate() {
        switch (type) {
            case "bitmap":
                bitmap.dispose();
                bitmap = null;
                break;

            case "skeleton":
                skeleton.dispose();
                skeleton = null;
                break;

            case "font":
                font.dispose();
                font = null;
                break;
        }
    }
}
