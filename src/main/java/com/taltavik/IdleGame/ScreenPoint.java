/*
 * Parses a "x,y" or "x,y,scale" string into a screen point. A coordinate written with "+offset"
 * sets a flag, and its getter then moves the value toward the screen centre by the extension
 * offset. Example: screen width 1080 and offset 30 turn x 100 into 130 and x 1000 into 970.
 */
package com.taltavik.IdleGame;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;

public class ScreenPoint {
    public float x;
    public float y;

    public float scale = 1f;

    public boolean offsetX;
    public boolean offsetY;

    public ScreenPoint(String values) {
        String[] parts = values.split(",");
        setX(parts[0]);
        setY(parts[1]);
        if (parts.length > 2) {
            setScale(parts[2]);
        }
    }

    public float getX() {
        if (offsetX) {
            if (x < GameManager.screenWidth / 2f) {
                return x + ExtensionGDX.instance.getOffset();
            } else {
                return x - ExtensionGDX.instance.getOffset();
            }
        }
        return x;
    }

    public float getY() {
        if (offsetY) {
            if (y < GameManager.screenHeight / 2f) {
                return y + ExtensionGDX.instance.getOffset();
            } else {
                return y - ExtensionGDX.instance.getOffset();
            }
        }
        return y;
    }

    public final void setScale(String part) {
        scale = Float.parseFloat(part);
    }

    public final void setX(String part) {
        // Any text containing "offset" sets the flag, but only the exact text "+offset" is
        // stripped before parsing.
        if (part.contains("offset")) {
            offsetX = true;
            part = part.replace("+offset", "");
        }
        x = Float.parseFloat(part);
    }

    public final void setY(String part) {
        if (part.contains("offset")) {
            offsetY = true;
            part = part.replace("+offset", "");
        }
        y = Float.parseFloat(part);
    }
}
