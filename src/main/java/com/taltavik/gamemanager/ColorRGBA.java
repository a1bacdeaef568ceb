/*
 * Mutable colour holder. Components are stored as given, with no clamping to 0-255.
 */
package com.taltavik.gamemanager;

/**
 * A colour as four 0-255 components.
 */
public class ColorRGBA {
    /**
     * Default colour for filled shapes.
     */
    public static ColorRGBA fillColor = new ColorRGBA(255, 255, 255, 255);

    public int r;
    public int g;
    public int b;
    public int a;

    public ColorRGBA(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
