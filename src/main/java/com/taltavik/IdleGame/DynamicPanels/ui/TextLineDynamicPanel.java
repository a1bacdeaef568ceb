/*
 * Splits text into lines that fit a width, using GameFont.splitIntoLines. Each line gets an x and
 * y offset relative to the anchor, chosen by alignX and alignY, and an optional keyword highlight
 * with an RGBA colour. TextBoxDynamicPanel stores the resulting array and adds these offsets to
 * its anchor when drawing.
 */
package com.taltavik.IdleGame.DynamicPanels.ui;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.GameFont;

public class TextLineDynamicPanel
{
    public String text;
    public int offsetX;
    public int offsetY;
    /**
     * Six ints: the start and end index of a keyword in text, then red, green, blue and alpha,
     * each from 0 to 255.
     */
    public int[] highlightRange;

    public static TextLineDynamicPanel[] layoutLines(String text, GameFont font, int width, int height, int alignX, int alignY, int lineGap, float scale, String[] keywords, Color[] keywordColors)
    {
        String[] lines = GameFont.splitIntoLines(text, width, font, ' ', scale);
        TextLineDynamicPanel[] textLines = new TextLineDynamicPanel[lines.length];
        // A single line gets no gap, so its vertical step is just the scaled line height.
        if (lines.length == 1) {
            lineGap = 0;
        }

        for (int i = 0; i < lines.length; i++) {
            textLines[i] = new TextLineDynamicPanel();
            textLines[i].text = lines[i];
            if (keywords != null) {
                for (int j = 0; j < keywords.length; j++) {
                    // Only the first occurrence of each keyword is marked, and each match replaces
                    // highlightRange, so the last matching keyword in the array wins.
                    // keywordColors needs an entry for every keyword index.
                    if (textLines[i].text.contains(keywords[j])) {
                        // Colour channels are scaled from 0..1 to 0..255 and truncated, e.g. a 0.5
                        // gives 127.
                        textLines[i].highlightRange = new int[]{textLines[i].text.indexOf(keywords[j]), textLines[i].text.indexOf(keywords[j]) + keywords[j].length(), (int) (keywordColors[j].r * 255.0f), (int) (keywordColors[j].g * 255.0f), (int) (keywordColors[j].b * 255.0f), (int) (keywordColors[j].a * 255.0f)};
                    }
                }
            }
            // alignX 0 gives width/2 minus the full scaled text width; 1 shifts the line left by
            // half its width, centring it; 2 puts every line at -width/2; any other value leaves
            // 0.
            if (alignX == 0) {
                textLines[i].offsetX = (width / 2) - ((int) (font.getStringWidth(textLines[i].text) * scale));
            } else if (alignX != 1) {
                if (alignX == 2) {
                    textLines[i].offsetX = (-width) / 2;
                }
            } else {
                textLines[i].offsetX = (int) ((-font.getStringWidth(textLines[i].text)) * scale / 2.0f);
            }
            // alignY 3 stacks lines downward from -height/2; 4 centres the block on the anchor; 5
            // ends the block at height/2; any other value leaves 0. Example for 4: 3 lines with a
            // step of 24 give -36, -12 and 12.
            if (alignY != 3) {
                if (alignY != 4) {
                    if (alignY == 5) {
                        textLines[i].offsetY = (height / 2) - ((lines.length - i) * (((int) (font.getLineHeight() * scale)) + lineGap));
                    }
                } else {
                    textLines[i].offsetY = (((-lines.length) * (((int) (font.getLineHeight() * scale)) + lineGap)) / 2) + ((((int) (font.getLineHeight() * scale)) + lineGap) * i);
                }
            } else {
                textLines[i].offsetY = ((-height) / 2) + ((((int) (font.getLineHeight() * scale)) + lineGap) * i);
            }
        }
        return textLines;
    }
}
