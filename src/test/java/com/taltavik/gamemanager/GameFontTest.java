/*
 * Wraps sample texts with GameFont.splitIntoLines and compares the resulting lines.
 */
package com.taltavik.gamemanager;

import com.taltavik.GameHarness;
import org.junit.Test;

import static org.junit.Assert.*;

/** Word wrap of the panel and achievement texts: words fill a line up to the width at the scale, a newline always breaks. */
public class GameFontTest {

    @Test
    public void wrapFillsLinesUpToTheWidthAndBreaksAtNewlines() {
        GameHarness.start();
        String[][] lines = GameHarness.call(() -> {
            GameFont font = new GameFont("fonts/black/fonts");
            // The width is the rounded-up width of "aa bb": at scale 1 that pair fits and "cc"
            // moves on, at scale 2 each word needs a line of its own, and with the huge width only
            // the newline splits the third text.
            int width = (int) Math.ceil(font.getStringWidth("aa bb"));
            String[][] result = {
                    GameFont.splitIntoLines("aa bb cc", width, font, ' ', 1f),
                    GameFont.splitIntoLines("aa bb cc", width, font, ' ', 2f),
                    GameFont.splitIntoLines("aa\nbb", 10_000, font, ' ', 1f)};
            font.dispose();
            return result;
        });
        assertArrayEquals(new String[]{"aa bb", "cc"}, lines[0]);
        assertArrayEquals(new String[]{"aa", "bb", "cc"}, lines[1]);
        assertArrayEquals(new String[]{"aa", "bb"}, lines[2]);
    }
}
