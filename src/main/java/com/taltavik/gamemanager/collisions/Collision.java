/*
 * Abstract contract shared by the collision shapes. Subclasses compute the shape in update, report
 * its bounds through the four getters, draw it offset by a camera position in paint, and release
 * what they hold in deallocate.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;

/**
 * Collision shape of an object, refreshed by update each frame. Bounds are y-down: top is the
 * smallest y.
 */
public abstract class Collision {
    public abstract void update();

    public abstract float getLeft();

    public abstract float getRight();

    public abstract float getTop();

    public abstract float getBottom();

    public abstract void paint(PolygonSpriteBatch batch, Point cameraPos);

    public abstract void deallocate();
}
