/*
 * Lays out and draws the credits as a tree in which each subclass supplies a font and a gap. setY
 * must place the whole tree from the root before paint draws the nodes that are on screen. release
 * then empties the tree from the leaves upward.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

import java.util.ArrayList;

/**
 * A node of the credits tree: one line of text, centred on the screen, with its children listed
 * below it. setY lays the subtree out from y downwards and sets top and bottom to its extent, so
 * the whole list moves by setting the root's y. An empty text still takes its line, as a spacer.
 */
public abstract class CreditComponent {
    public String text;
    public ArrayList<CreditComponent> children = new ArrayList<>();
    public float top;
    public float bottom;

    public CreditComponent(String text) {
        this.text = text;
    }

    // The font of this kind of line, and the gap left below the line.
    public abstract GameFont getFont();

    public abstract int getSpacing();

    public void add(CreditComponent component) {
        children.add(component);
    }

    public void setY(float y) {
        top = y;
        // The first child starts one line height plus this node's gap below top. For example, top
        // 100, line height 30 and gap 10 give 140, and with no children bottom is that same 140.
        float next = y + getFont().getLineHeight() + getSpacing();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setY(next);
            // Each later child starts where the previous child's whole subtree ended, so subtrees
            // stack without overlapping.
            next = children.get(i).bottom;
        }
        bottom = next;
    }

    public void paint(PolygonSpriteBatch batch) {
        // Lines wholly off screen are not drawn.
        if (bottom < 0 || top > GameManager.screenHeight) {
            // top and bottom bound the whole subtree, so returning here also skips children that
            // are off screen. A heading scrolled just above the screen still passes the check
            // while any of its children are visible.
            return;
        }
        if (!text.isEmpty()) {
            GameFont font = getFont();
            // x centres the text: with screen width 800 and a string 200 wide, the text starts at
            // 300.
            font.drawString(batch, text, GameManager.screenWidth / 2f - font.getStringWidth(text) / 2f, top, 1f);
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).paint(batch);
        }
    }

    public void release() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).release();
        }
        children.clear();
    }
}
