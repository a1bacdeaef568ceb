/*
 * Holds one GameFont in a static field that clearAssetCache replaces. The method disposes the
 * current font, then loads a new one from fonts/black/fonts.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;

import java.io.IOException;

/**
 * Assets shared by the GUI views, kept across view changes; clearing the cache frees them and
 * loads them afresh.
 */
public class GuiViewAssetCacher {
    public static GameFont font;

    public static void clearAssetCache() {
        // The old font is disposed before the replacement is created.
        if (font != null) {
            font.dispose();
        }
        try {
            font = new GameFont("fonts/black/fonts");
        } catch (IOException e) {
            // After a failed load the field stays null, so readers must cope with no font until a
            // later clear succeeds.
            e.printStackTrace();
            font = null;
        }
    }
}
