/*
 * Holds the extent of one polygon as four edges. setToPolygon fills the edges and contains tests
 * against them. The getters report edges and sizes in the same frame, so height is bottom minus
 * top and is never negative once the box has been fitted.
 */
package com.taltavik.gamemanager.collisions;

/**
 * Axis-aligned box, y-down: top is the smallest y.
 */
public class AABB {
    public float left, top, right, bottom;

    /**
     * vertices hold x, y pairs, and count is the number of floats used, not of points. The first
     * pair seeds all four edges, so count must be at least 2. Example: 0,0, 4,-2, 1,3 with count 6
     * gives left 0, right 4, top -2 and bottom 3.
     */
    public void setToPolygon(float[] vertices, int count) {
        left = right = vertices[0];
        top = bottom = vertices[1];
        for (int i = 2; i < count; i += 2) {
            left = Math.min(left, vertices[i]);
            right = Math.max(right, vertices[i]);
            top = Math.min(top, vertices[i + 1]);
            bottom = Math.max(bottom, vertices[i + 1]);
        }
    }

    public boolean contains(float x, float y) {
        // The edges are inclusive, so a point lying exactly on an edge counts as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }
}
