/*
 * Supplies the font and gap for heading lines from static fields that every heading shares.
 * setFont must run before any heading is laid out or painted, and resetCreditCategories clears
 * both fields.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;

/**
 * A heading of the credits, drawn with the category font.
 */
public class CreditCategory extends CreditComponent {
    public static GameFont font;
    public static int spacing;

    public CreditCategory(String title) {
        super(title);
    }

    public static void setFont(GameFont gameFont, int lineSpacing) {
        font = gameFont;
        spacing = lineSpacing;
    }

    public static void resetCreditCategories() {
        font = null;
        spacing = 0;
    }

    @Override
    public GameFont getFont() {
        return font;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }
}
