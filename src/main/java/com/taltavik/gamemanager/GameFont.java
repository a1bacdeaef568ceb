/*
 * Wraps a libGDX BitmapFont loaded through AssetsBundleManager and draws with it at any scale and
 * colour. Every measurement and plain draw first brings the glyph advances up to date with
 * spacing. Draws put the font back to scale 1 and white, so widths are measured at scale 1. All
 * calls share one GlyphLayout and one pair of matrices, so calls on one instance must not overlap.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.ArrayList;

import java.io.IOException;

/**
 * Bitmap font read from "<path><pathSuffix>.fnt" (BMFont format, pages next to it). The game draws
 * y-down, so the glyphs are flipped and (x, y) is the top-left corner of the text. Colours are
 * 0-255; widths and heights are at scale 1, callers multiply by their scale.
 */
public class GameFont {
    public static String pathSuffix = "";

    public BitmapFont font;
    public float lineHeight;
    /**
     * Extra pixels after every character.
     */
    public int spacing;

    private int appliedSpacing;
    private final GlyphLayout layout = new GlyphLayout();
    private final Matrix4 savedTransform = new Matrix4();
    private final Matrix4 rotatedTransform = new Matrix4();

    public GameFont(String path) throws IOException {
        // With pathSuffix "_hd", the path "fonts/main" reads "fonts/main_hd.fnt". Bundle and
        // remote-asset overrides apply through getFileHandle.
        FileHandle file = AssetsBundleManager.getFileHandle(path + pathSuffix + ".fnt");
        if (!file.exists()) {
            throw new IOException("Font not found: " + file.path());
        }
        // The second argument flips the glyphs for y-down drawing.
        font = new BitmapFont(file, true);
        // Fractional positions are kept rather than rounded to whole pixels, so scaled text is
        // placed exactly.
        font.setUseIntegerPositions(false);
        lineHeight = font.getLineHeight();
    }

    public float getStringWidth(String text) {
        applySpacing();
        // The layout width uses the font's current scale, which is 1 here because the draw calls
        // reset it.
        layout.setText(font, text);
        return layout.width;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y) {
        drawString(text, batch, x, y, 255, 255, 255, 255, 1);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(text, batch, x, y, 255, 255, 255, 255, scale);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        // A zero scale draws nothing (BitmapFont rejects it).
        if (scale == 0) {
            return;
        }
        applySpacing();
        // The scale is set on the shared font data, which is why it is put back to 1 below;
        // otherwise later widths would come out scaled.
        font.getData().setScale(scale);
        font.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        font.draw(batch, text, x, y);
        // Reset so that later draws, including drawHighlightedString's unhighlighted parts, start
        // from white.
        font.setColor(1, 1, 1, 1);
        font.getData().setScale(1);
    }

    /**
     * The text centred on (x, y), in white.
     */
    public void drawCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        // Example: a width of 100 at scale 2 centred on x 400 starts at 400 - 100 = 300. The same
        // halving applies to lineHeight on y.
        drawString(text, batch, x - getStringWidth(text) * scale / 2f, y - lineHeight * scale / 2f, 255, 255, 255, 255, scale);
    }

    /**
     * The text centred on (x, y), turned by angle degrees around that point.
     */
    public void drawRotated(PolygonSpriteBatch batch, String text, float x, float y, float scale, float angle) {
        if (scale == 0) {
            return;
        }
        savedTransform.set(batch.getTransformMatrix());
        // Translating before rotating turns the text around (x, y) itself, and drawing at minus
        // half the size centres it on that point.
        rotatedTransform.set(savedTransform).translate(x, y, 0).rotate(0, 0, 1, angle);
        batch.setTransformMatrix(rotatedTransform);
        float width = getStringWidth(text) * scale;
        float height = lineHeight * scale;
        drawString(text, batch, -width / 2f, -height / 2f, 255, 255, 255, 255, scale);
        // Restores the caller's transform so later draws in the batch are not rotated.
        batch.setTransformMatrix(savedTransform);
    }

    /**
     * range is {start, end (exclusive), r, g, b, a}: those characters are drawn in that colour,
     * the rest in white.
     */
    public void drawHighlightedString(String text, PolygonSpriteBatch batch, float x, float y, int[] range, float scaleX, float scaleY) {
        if (scaleX == 0 || scaleY == 0) {
            return;
        }
        // Clamps the range into the text. For "Hello" with {1, 3, ...} the parts are "H", "el" and
        // "lo". An end past the length stops at 5, and an end before start gives an empty
        // highlight.
        int start = Math.max(0, Math.min(range[0], text.length()));
        int end = Math.max(start, Math.min(range[1], text.length()));
        String before = text.substring(0, start);
        String highlighted = text.substring(start, end);
        String after = text.substring(end);
        // Widths are measured before the scale changes below, so they come out at scale 1 and are
        // multiplied by scaleX only once.
        float highlightX = x + getStringWidth(before) * scaleX;
        float afterX = highlightX + getStringWidth(highlighted) * scaleX;
        font.getData().setScale(scaleX, scaleY);
        font.draw(batch, before, x, y);
        font.setColor(range[2] / 255f, range[3] / 255f, range[4] / 255f, range[5] / 255f);
        font.draw(batch, highlighted, highlightX, y);
        font.setColor(1, 1, 1, 1);
        font.draw(batch, after, afterX, y);
        font.getData().setScale(1);
    }

    /**
     * Word wrap: pieces between separators are put on one line while the line stays within
     * maxWidth at scale. A newline in the text always starts a new line; a piece wider than
     * maxWidth gets a line of its own.
     */
    public static String[] splitIntoLines(String text, int maxWidth, GameFont font, char separator, float scale) {
        ArrayList lines = new ArrayList();
        String[] paragraphs = Utility.splitString(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = Utility.splitString(paragraphs[p], String.valueOf(separator));
            String current = "";
            for (int i = 0; i < words.length; i++) {
                String candidate = current.length() == 0 ? words[i] : current + separator + words[i];
                if (current.length() == 0 || font.getStringWidth(candidate) * scale <= maxWidth) {
                    current = candidate;
                } else {
                    lines.add(current);
                    current = words[i];
                }
            }
            // Closes the paragraph's last line, so each paragraph gives at least one line.
            lines.add(current);
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.get(i);
        }
        return result;
    }

    public void dispose() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    /**
     * Brings the glyph advances in line with the spacing field, which callers set directly.
     */
    private void applySpacing() {
        if (spacing == appliedSpacing) {
            return;
        }
        // Only the difference is applied, because the advances already include the spacing applied
        // last. Going from 2 to 3 adds 1 to each advance, and going back to 0 subtracts 3.
        int change = spacing - appliedSpacing;
        BitmapFont.Glyph[][] pages = font.getData().glyphs;
        for (int i = 0; i < pages.length; i++) {
            // Glyph pages the font does not define are null and are skipped.
            if (pages[i] == null) {
                continue;
            }
            for (int j = 0; j < pages[i].length; j++) {
                if (pages[i][j] != null) {
                    pages[i][j].xadvance += change;
                }
            }
        }
        appliedSpacing = spacing;
    }
}
