/*
 * setText wraps the text and works out, once, which span of each line to highlight. draw then
 * works out the line positions again on every call from the font metrics, the draw scale and the
 * alignment. After dispose, draw returns without drawing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Word-wrapped block of text anchored at a point. alignX: 0 ends the lines at width/2 right of the
 * anchor, 1 centres them, 2 starts them at width/2 left of it. alignY: 3 starts the block at the
 * anchor, 4 centres it, 5 ends it there. A line holding one of the keywords draws that keyword in
 * the keyword's colour (the last matching keyword wins).
 */
public class TextBox {
    private GameFont font;
    private int width;
    private int alignX;
    private int alignY;
    private float scale;
    private int lineGap;
    private String[] keywords;
    private Color[] keywordColors;

    private String[] lines;
    /**
     * An entry is null when its line has no keyword. Otherwise it holds start, end, r, g, b, a,
     * with the channels from 0 to 255.
     */
    private int[][] highlights;

    public TextBox(GameFont font, int width, String text, int alignX, int alignY, float scale, int lineGap, String[] keywords, Color[] keywordColors) {
        this.font = font;
        this.width = width;
        this.alignX = alignX;
        this.alignY = alignY;
        this.scale = scale;
        this.lineGap = lineGap;
        this.keywords = keywords;
        this.keywordColors = keywordColors;
        setText(text);
    }

    public void setText(String text) {
        // The text is wrapped at the box's width, using the box's own scale. drawScale plays no
        // part in the wrapping.
        lines = GameFont.splitIntoLines(text, width, font, ' ', scale);
        highlights = new int[lines.length][];
        if (keywords != null) {
            for (int i = 0; i < lines.length; i++) {
                for (int j = 0; j < keywords.length; j++) {
                    // Only the first occurrence in each line counts. A later keyword that matches
                    // replaces the earlier one's entry, so a line has at most one highlight.
                    int start = lines[i].indexOf(keywords[j]);
                    if (start >= 0) {
                        // keywordColors must have at least as many entries as keywords.
                        Color c = keywordColors[j];
                        // The channels are truncated, so 1.0 becomes 255 and 0.5 becomes 127.
                        highlights[i] = new int[]{start, start + keywords[j].length(), (int) (c.r * 255), (int) (c.g * 255), (int) (c.b * 255), (int) (c.a * 255)};
                    }
                }
            }
        }
    }

    /**
     * drawScale multiplies the box's own scale; r, g, b, a colour the lines without a keyword.
     */
    public void draw(PolygonSpriteBatch batch, float x, float y, float drawScale, int r, int g, int b, int a) {
        if (lines == null) {
            return;
        }
        float textScale = scale * drawScale;
        // For example, line height 40, scale 0.5, drawScale 2 and lineGap 4 give textScale 1 and a
        // step of 40 + 8 = 48.
        float step = font.getLineHeight() * textScale + lineGap * drawScale;
        float blockHeight = lines.length * step;
        float top = y;
        // alignY 3, or any value other than 4 and 5, keeps the block's top at y.
        if (alignY == 4) {
            top = y - blockHeight / 2f;
        } else if (alignY == 5) {
            top = y - blockHeight;
        }
        for (int i = 0; i < lines.length; i++) {
            float lineWidth = font.getStringWidth(lines[i]) * textScale;
            float lineX = x;
            // Any alignX other than 0, 1 or 2 starts the line at x.
            if (alignX == 0) {
                lineX = x + width * drawScale / 2f - lineWidth;
            } else if (alignX == 1) {
                lineX = x - lineWidth / 2f;
            } else if (alignX == 2) {
                lineX = x - width * drawScale / 2f;
            }
            float lineY = top + i * step;
            if (highlights[i] == null) {
                font.drawString(lines[i], batch, lineX, lineY, r, g, b, a, textScale);
            } else {
                // Highlighted lines ignore the r, g, b, a passed in. textScale is passed for both
                // scales.
                font.drawHighlightedString(lines[i], batch, lineX, lineY, highlights[i], textScale, textScale);
            }
        }
    }

    /**
     * Drops the laid-out lines; the font is shared and stays loaded.
     */
    public void dispose() {
        lines = null;
        highlights = null;
    }
}
