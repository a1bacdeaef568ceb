/*
 * Supplies the font and gap for content lines from static fields that every content line shares.
 * setFont must run before layout or painting, and resetCreditContent clears both fields.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;

/**
 * A line of text under a credits heading, drawn with the content font.
 */
public class CreditContent extends CreditComponent {
    public static GameFont font;
    public static int spacing;

    public CreditContent(String text) {
        super(text);
    }

    public static void setFont(GameFont gameFont, int lineSpacing) {
        font = gameFont;
        spacing = lineSpacing;
    }

    public static void resetCreditContent() {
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
