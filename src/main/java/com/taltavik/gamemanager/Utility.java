/*
 * Stateless static helpers for scalar interpolation and clamping, point distance and direction on
 * Point, and angle wrapping. They also split strings on a literal separator into arrays or a
 * DictionaryKeyValue, and grow two-dimensional arrays by extra rows. No method keeps state between
 * calls. splitToDictionary builds on splitString, getUnitVector on distance, and lerpToZero on
 * lerp.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

/**
 * Static math, geometry and string helpers.
 */
public class Utility {

    /**
     * a + (b - a) * t.
     */
    public static float lerp(float a, float b, float t) {
        // t is not limited to [0, 1]: t = 0 gives a, t = 1 gives b, and t = 1.5 with a = 0 and b =
        // 10 overshoots to 15.
        return a + (b - a) * t;
    }

    /**
     * Shrinks value towards zero by the fraction t: value 10 with t 0.25 gives 10 + (0 - 10) *
     * 0.25 = 7.5.
     */
    public static float lerpToZero(float value, float t) {
        return lerp(value, 0, t);
    }

    /**
     * Moves current towards target by step, without passing it.
     */
    public static float approach(float current, int target, float step) {
        // With current 3.5, target 5 and step 1 the first branch gives min(4.5, 5) = 4.5. Once
        // current equals target, the second branch returns max(target - step, target), which is
        // target itself.
        if (current < target) {
            return Math.min(current + step, target);
        }
        return Math.max(current - step, target);
    }

    /**
     * The middle one of the three values: a value clamped between two bounds, whichever order
     * the bounds and the value are passed in (the bounds must not cross).
     */
    public static float clamp(float a, float b, float c) {
        // Worked: clamp(15, 0, 10) gives max(min(15, 0), min(max(15, 0), 10)) = max(0, 10) = 10.
        // clamp(0, 10, 5) gives max(0, min(10, 5)) = 5.
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    /**
     * The middle one of the three values, as clamp(float, float, float).
     */
    public static int clamp(int a, int b, int c) {
        // Same formula in int arithmetic. clamp(-3, 0, 7) gives max(-3, min(0, 7)) = 0.
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
    }

    public static float distance(Point p1, Point p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // The squares are summed in float and the square root is taken in double, then narrowed
        // back to float. Points (0, 0) and (3, 4) give 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Unit vector pointing from 'from' to 'to'; (0, 0) when the points coincide.
     */
    public static Point getUnitVector(Point from, Point to) {
        // From (0, 0) to (3, 4) the length is 5, so the result is (0.6, 0.8).
        float length = distance(from, to);
        // The exact zero check keeps the divisions below from producing NaN for coinciding points.
        if (length == 0) {
            return new Point();
        }
        return new Point((to.x - from.x) / length, (to.y - from.y) / length);
    }

    /**
     * The angle in degrees, brought into [0, 360).
     */
    public static float normalizeAngle(float angle) {
        // Java's % keeps the sign of the left operand: 725 gives 5, while -30 stays -30 here and
        // is lifted to 330 below.
        angle = angle % 360;
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Splits at every occurrence of the literal separator. Empty pieces are kept.
     */
    public static String[] splitString(String text, String separator) {
        ArrayList pieces = new ArrayList();
        int start = 0;
        int index;
        // indexOf searches from start, just past the previous separator, so pieces never overlap.
        // With separator "," the text "a,,b" gives "a", "" and "b".
        while ((index = text.indexOf(separator, start)) != -1) {
            pieces.add(text.substring(start, index));
            start = index + separator.length();
        }
        // The remainder after the last separator is always added. So "a," ends with an empty
        // piece, and text without a separator gives a one-element array holding the whole text.
        pieces.add(text.substring(start));
        // Copies out of the platform ArrayList into a plain String array, casting each element
        // back to String.
        String[] result = new String[pieces.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) pieces.get(i);
        }
        return result;
    }

    /**
     * Each trimmed piece of the split text becomes a key, mapped to itself.
     */
    public static DictionaryKeyValue splitToDictionary(String text, String separator) {
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        String[] pieces = splitString(text, separator);
        for (int i = 0; i < pieces.length; i++) {
            // Key and value are the same trimmed string, so " a , b" split on "," yields keys "a"
            // and "b". A piece that repeats after trimming is put again under the same key.
            dictionary.put(pieces[i].trim(), pieces[i].trim());
        }
        return dictionary;
    }

    /**
     * A copy of the array with count more (null) rows at the end.
     */
    public static int[][] expandIntArray(int[][] array, int count) {
        // System.arraycopy copies the row references, so the new array shares its rows with the
        // old one. A count below zero makes this throw, because the new array cannot hold the old
        // rows.
        int[][] expanded = new int[array.length + count][];
        System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }

    /**
     * A copy of the array with count more (null) rows at the end.
     */
    public static SpriteFrame[][] expandFrameArray(SpriteFrame[][] array, int count) {
        // Same row-sharing copy as expandIntArray, for rows of sprite frames.
        SpriteFrame[][] expanded = new SpriteFrame[array.length + count][];
        System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }
}
