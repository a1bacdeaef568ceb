/*
 * Checks the pure static helpers in Utility: clamping with its bounds in either argument order,
 * stepping a value toward a target, wrapping angles, unit vectors and string splitting. No state
 * is shared, so the tests can run in any order.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.*;

/** Geometry and parsing helpers that scrolling, walking agents and the resource files rest on. */
public class GeometryTest {

    @Test
    public void clampKeepsTheValueBetweenTheBoundsInEitherCallOrder() {
        // StageManager passes (min, value, max); the scroll view and stages pass (min, max, value).
        assertEquals(3, Utility.clamp(3, 1, 9));
        assertEquals(9, Utility.clamp(3, 12, 9));
        // Each case gives the same answer whether the middle or the last argument is read as the
        // value. For example, (3, 12, 9) is 9 both as min 3, value 12, max 9 and as min 3, max 12,
        // value 9.
        assertEquals(2f, Utility.clamp(1f, 2f, 5f), 0);
        assertEquals(1.5f, Utility.clamp(1f, 2f, 1.5f), 0);
        // approach moves 0.3 toward 0 by at most 0.5, so it lands exactly on 0 instead of passing
        // it.
        assertEquals(0f, Utility.approach(0.3f, 0, 0.5f), 0);
        // -10 degrees wraps to 350 by one full turn.
        assertEquals(350f, Utility.normalizeAngle(-10f), 1e-4);
    }

    @Test
    public void unitVectorPointsAtTheTargetAndIsZeroOnIt() {
        Point v = Utility.getUnitVector(new Point(1, 1), new Point(4, 5));
        assertEquals(0.6f, v.x, 1e-5);
        assertEquals(0.8f, v.y, 1e-5);
        Point none = Utility.getUnitVector(new Point(2, 2), new Point(2, 2));
        assertEquals(0f, none.x + none.y, 0);
    }

    @Test
    public void splitKeepsEmptyPiecesAndUsesTheSeparatorLiterally() {
        assertArrayEquals(new String[]{"a", "", "b.c"}, Utility.splitString("a||b.c", "|"));
        assertArrayEquals(new String[]{"key", " value // note"}, Utility.splitString("key; value // note", ";"));
        assertEquals("google", Utility.splitToDictionary("fb, google", ",").get("google"));
    }
}
