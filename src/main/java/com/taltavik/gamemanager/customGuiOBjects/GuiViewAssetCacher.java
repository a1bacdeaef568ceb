package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;

/**
 * Assets shared by the GUI views, kept across view changes until the cache is cleared.
 */
public class GuiViewAssetCacher {
    public static GameFont font;

    public static void clearAssetCache() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }
}
