/*
 * Holds a text string, a position and a font, and draws the text horizontally centred on the
 * position.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

public class HudGoalInfo {
    public String text;
    public Point position;
    public GameFont font;
    public boolean disposing = false;

    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (font != null) font.dispose();
        font = null;
        if (position != null) position.dispose();
        position = null;
        disposing = false;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Centring example: text 80 wide at x 200 starts at 160.
        font.drawString(text, polygonSpriteBatch, position.x - font.getStringWidth(text) / 2, position.y);
    }

    /**
     * Releases only the font; dispose also releases the position.
     */
    public void deallocate() {
        if (font != null) font.dispose();
        font = null;
    }
}
