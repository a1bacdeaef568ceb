/*
 * A plain mutable point. ZERO is one shared static instance with public fields, so writing to it
 * changes it for every user.
 */
package com.taltavik.gamemanager;

/**
 * Mutable 2D point with an optional z for 3D placement.
 */
public class Point {
    public static final Point ZERO = new Point();

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The copy constructor also copies z, but set and the two-value constructor leave z alone.
     */
    public Point(Point point) {
        this.x = point.x;
        this.y = point.y;
        this.z = point.z;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Releases the point: its coordinates go back to zero.
     */
    public void dispose() {
        // Nothing is freed; the point just goes back to the origin.
        x = 0;
        y = 0;
        z = 0;
    }
}
