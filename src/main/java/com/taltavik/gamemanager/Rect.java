package com.taltavik.gamemanager;

/**
 * Axis-aligned rectangle, given as position and size and kept as its four edges (y grows
 * downward, so top is the smaller y).
 */
public class Rect {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }
}
