/*
 * Only the vertical extent is stored: x and width are accepted and dropped.
 */
package com.taltavik.gamemanager;

/**
 * Axis-aligned rectangle, given as position and size and kept as its top and bottom edges (y grows
 * downward, so top is the smaller y).
 */
public class Rect {
    public float top;
    public float bottom;

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height) {
        top = y;
        // For example, y 100 and height 50 give top 100 and bottom 150.
        bottom = y + height;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }
}
