/*
 * resetPolygonMap has no body, so calling it does nothing.
 */
package com.taltavik.gamemanager;

/**
 * Static map state shared by the gameplay objects; this program keeps none.
 */
public class PolygonMap {
    public static void resetPolygonMap() {
    }
}
