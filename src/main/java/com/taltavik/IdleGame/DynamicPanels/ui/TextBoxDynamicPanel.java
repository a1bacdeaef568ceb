/*
 * Lays out and draws a block of text fitted to a fixed width, with optional keyword highlighting.
 * The main constructor asks TextLineDynamicPanel.layoutLines for positioned lines and derives
 * height from how many there are. layout rebuilds those lines at a new scale, and draw renders
 * them around an anchor point. wrapText is a separate word-wrap path: it fills wrappedLines and
 * visibleLines from textScale and lineSpacing, and draw reads neither.
 */
package com.taltavik.IdleGame.DynamicPanels.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class TextBoxDynamicPanel {
    public Point position;
    public String text;
    public GameFont font;
    /**
     * Filled only by wrapText; draw uses layoutLines instead.
     */
    public ArrayList wrappedLines;
    public float lineSpacing;
    public float textScale;
    public int width;

    public int height;
    /**
     * Number of wrapped lines that fit in height, capped at the size of wrappedLines.
     */
    public int visibleLines;
    public int originX;
    public int originY;
    /**
     * Final, so every constructor must assign alignX, alignY and lineGap; the no-argument
     * constructor sets all three to 0.
     */
    public final int alignX;
    public final int alignY;
    public final int lineGap;
    public float baseScale;
    /**
     * baseScale times the factor last passed to layout. draw multiplies its own scale by this.
     */
    public float currentScale;
    public String[] keywords;
    public Color[] keywordColors;
    /**
     * The positioned lines draw iterates over; layout rebuilds them.
     */
    public TextLineDynamicPanel[] layoutLines;


    public TextBoxDynamicPanel(GameFont font, int width, String text, int alignX, int alignY, float scale, int lineGap, String[] keywords, Color[] keywordColors) {

        // A null font falls back to Game.blackFont.
        this.font = (font == null) ? Game.blackFont : font;
        this.width = width;
        this.text = text;
        this.baseScale = scale;
        this.currentScale = this.baseScale;
        this.keywords = keywords;
        this.keywordColors = keywordColors;

        // height is still its default 0 here, so the alignments that use it (3 and 5) measure from
        // 0.
        this.layoutLines = TextLineDynamicPanel.layoutLines(text, this.font, width, this.height, alignX, alignY, lineGap, scale, keywords, keywordColors);

        // Example: 3 lines, line height 20, gap 4 and scale 1.5 give (int)(3 * 24 * 1.5) = 108.
        this.height = (int) (this.layoutLines.length * (this.font.getLineHeight() + lineGap) * scale);

        this.alignX = alignX;
        this.alignY = alignY;
        this.lineGap = lineGap;

    }

    public TextBoxDynamicPanel() {
        this.alignX = 0;
        this.alignY = 0;
        this.lineGap = 0;
    }

    /**
     * The copy shares the font, position and wrappedLines objects with this box. Alignment,
     * lineGap, baseScale, currentScale, keywords and layoutLines keep the no-argument
     * constructor's values or their defaults.
     */
    @Override
    public TextBoxDynamicPanel clone() {
        TextBoxDynamicPanel newText = new TextBoxDynamicPanel();
        newText.text = this.text;
        newText.font = this.font;
        newText.wrappedLines = this.wrappedLines;
        newText.lineSpacing = this.lineSpacing;
        newText.textScale = this.textScale;
        newText.width = this.width;
        newText.height = this.height;
        newText.visibleLines = this.visibleLines;
        newText.originX = this.originX;
        newText.originY = this.originY;
        newText.position = this.position;

        return newText;
    }

    /**
     * Plain lines use the given RGBA; highlighted lines take their colour from highlightRange
     * instead. The effective text scale is drawScale times currentScale, while line offsets are
     * added to the anchor without scaling.
     */
    public void draw(PolygonSpriteBatch spriteBatch, float anchorX, float anchorY, float drawScale, int budgetR, int budgetG, int budgetB, int budgetA) {

        int lineCount = layoutLines.length;
        for (int i = 0; i < lineCount; i++) {
            TextLineDynamicPanel line = layoutLines[i];
            if (line.highlightRange == null) {
                font.drawString(line.text, spriteBatch, anchorX + line.offsetX, anchorY + line.offsetY, budgetR, budgetG, budgetB, budgetA, drawScale * currentScale);
            } else {
                font.drawHighlightedString(line.text, spriteBatch, anchorX + line.offsetX, anchorY + line.offsetY, line.highlightRange, drawScale * currentScale, drawScale * currentScale);
            }
        }
        if (Debug.debugMode) {
            // In debug mode, a translucent grey box of the scaled width and height, centred on the
            // anchor, is drawn after the text, along with the anchor point.
            Bitmap.fillRect(spriteBatch, anchorX - (width * currentScale / 2f), anchorY - (height * currentScale / 2f), width * currentScale, height * currentScale, 195, 195, 195, 150);
            Bitmap.drawPoint(spriteBatch, anchorX, anchorY);
        }
    }


    /**
     * Greedy word wrap on spaces: each word joins the current line while the scaled width of the
     * line plus a space and the word stays within width; otherwise the line is flushed. A newline
     * inside a flushed line splits it into separate entries.
     */
    public void wrapText() {
        String[] words = this.text.split(" ");
        this.wrappedLines = new ArrayList();
        String current = "";
        for (String word : words) {
            // current starts empty, so the first test measures a leading space plus the word; trim
            // removes that space when the line is flushed.
            if (((float) this.font.getStringWidth(current + " " + word)) * this.textScale <= this.width) {
                current = current + " " + word;
            } else {
                for (String part : current.split("\n")) {
                    this.wrappedLines.add(part.trim());
                }

                current = word;
            }
        }

        for (String part : current.split("\n")) {
            this.wrappedLines.add(part.trim());
        }

        // If the first word alone was too wide, the empty starting line was flushed first. It is
        // dropped unless the text itself begins with a newline.
        if (((String) this.wrappedLines.get(0)).equals("") && !this.text.startsWith("\n")) {
            this.wrappedLines.removeAt(0);
        }
        // Example: height 100, lineHeight 17 and lineSpacing 1.25 give 100 / 25 = 4 visible lines.
        int lines = (int) (this.height / ((float) (this.font.lineHeight + 3) * this.lineSpacing));
        this.visibleLines = lines;
        this.visibleLines = lines > this.wrappedLines.size() ? this.wrappedLines.size() : this.visibleLines;
    }


    public void layout(float scale) {
        // The scale is combined with baseScale, not with the previous currentScale, so layout(1)
        // restores the original size. height is not recomputed here.
        this.currentScale = scale * this.baseScale;
        this.layoutLines = TextLineDynamicPanel.layoutLines(this.text, this.font, this.width, this.height, this.alignX, this.alignY, this.lineGap, this.currentScale, this.keywords, this.keywordColors);
        this.font.getLineHeight();
    }

    /**
     * Only stores the text; layoutLines and wrappedLines stay as they were until layout or
     * wrapText runs.
     */
    public void setText(String str) {
        this.text = str;
    }

}
