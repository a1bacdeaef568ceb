/*
 * Holds a panel's position, which defaults to the screen centre, plus an optional anchor name and
 * bone.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;

class PanelPositionInfo {
    public Point position = new Point(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
    public String anchorName;
    public Bone bone;

    public PanelPositionInfo() {}
}
