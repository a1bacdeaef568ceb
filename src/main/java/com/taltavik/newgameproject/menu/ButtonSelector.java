/*
 * Keeps the current selection in a public field that callers set and read directly.
 * getSelectedButton returns null until the field is set.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The selected button of the credits view, whose select key (118) taps it at its position. Keys
 * do not move the selection; it is empty until selectedButton is set.
 */
public class ButtonSelector {
    public SelectableButton selectedButton;

    public SelectableButton getSelectedButton() {
        return selectedButton;
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch batch) {
    }
}
