package com.taltavik.gamemanager;

/**
 * Static map state shared by the gameplay objects.
 */
public class PolygonMap {
    /**
     * The visible screen area, in screen coordinates.
     */
    public static Rect screenRect = new Rect();

    public static void resetPolygonMap() {
        screenRect = new Rect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
    }
}
