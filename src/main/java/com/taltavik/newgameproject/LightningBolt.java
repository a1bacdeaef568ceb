/*
 * Draws a lightning bitmap stretched between two game objects and keeps a VFX entity pinned to
 * each end while the bolt lives. configure() prepares a pooled bolt for reuse and must run before
 * update() or paint(). The two VFX entities are created lazily by updateVfxPositions(); the VFX
 * completion callbacks drop them, and onDestroy() removes them. When the bolt is destroyed it
 * deals damage to both linked objects. The bolt ends early when either object is null or both
 * objects have no HP left.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject {
    public int damageLevel;
    public GameObject startObject;
    public GameObject endObject;
    public VFXData vfxData;
    /**
     * Decides how long the bolt lasts; configure() only sets its duration and activates it, so it
     * must already be assigned before configure() runs.
     */
    public Timer lifeTimer;
    /**
     * Reset to 255 by configure() and lowered by fadeSpeed each update, clamped at 0.
     */
    public int alpha;
    public float fadeSpeed;
    /**
     * Re-entry guard so a nested call back into _deallocateClass() returns at once instead of
     * recursing.
     */
    public boolean deallocating;
    public Entity startVfx, endVfx;
    /**
     * Set once this bolt ends, which stops its painting and updating; configure() clears it.
     */
    public boolean ended = false;

    protected LightningBolt() {
        super(0);
    }

    /**
     * Each entity is created at its object's position on the first call and only moved on later
     * calls. A completion callback nulls the field, so the next call creates a fresh effect there.
     */
    public void updateVfxPositions() {
        if (startObject == null || endObject == null) return;
        if (startVfx == null) {
            startVfx = VFXData.createVFX(vfxData, startObject.position.x, startObject.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        } else {
            startVfx.position.x = startObject.position.x;
            startVfx.position.y = startObject.position.y;
        }
        if (endVfx == null) {
            endVfx = VFXData.createVFX(vfxData, endObject.position.x, endObject.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        } else {
            endVfx.position.x = endObject.position.x;
            endVfx.position.y = endObject.position.y;
        }
    }

    /**
     * Resets the fields a previous use may have changed: alpha, ended and the remove flag. It then
     * loads the animation from the cache by name and restarts the life timer.
     */
    public void configure(GameObject startObject, GameObject endObject, String name, VFXData vfxData, float life, int damageLevel) {
        alpha = 255;
        ended = false;
        setRemove(false);
        animation = (Animation) BitmapCacher.lightningAnimations.get(name);
        this.vfxData = vfxData;
        lifeTimer.setDuration(life);
        lifeTimer.activate();
        this.startObject = startObject;
        this.endObject = endObject;
        this.damageLevel = damageLevel;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackEntry, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackEntry) {
    }

    /**
     * Returns true for any rect, so bounds checks always count the bolt as inside.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX a, int entry) {
        super.onAdditiveVFXComplete(a, entry);
        // Only the entity that finished is removed and cleared; the other end's effect keeps
        // playing.
        if (a.equals(startVfx)) {
            startVfx.setRemove(true);
            startVfx = null;
        } else if (a.equals(endVfx)) {
            endVfx.setRemove(true);
            endVfx = null;
        }
    }

    @Override
    public void onDestroy() {
        if (startVfx != null) {
            startVfx.setRemove(true);
            startVfx = null;
        }
        if (endVfx != null) {
            endVfx.setRemove(true);
            endVfx = null;
        }
        // A Player start object is never damaged; the end object is checked only for null.
        if (startObject != null && !(startObject instanceof Player)) {
            if (startObject instanceof EnemyCustomAnim) {
                // EnemyCustomAnim takes 6 - damageLevel, so damageLevel 2 deals 4. Every other
                // object takes 999.
                startObject.takeDamage(this, (6 - damageLevel));
            } else
                startObject.takeDamage(this, 999);
        }
        if (endObject != null) {
            if (endObject instanceof EnemyCustomAnim) {
                endObject.takeDamage(this, (6 - damageLevel));
            } else
                endObject.takeDamage(this, 999);
        }
    }

    @Override
    public void onVFXComplete(VFX v, int entry) {
        super.onVFXComplete(v, entry);
        if (v.equals(startVfx)) {
            startVfx.setRemove(true);
            startVfx = null;
        } else if (v.equals(endVfx)) {
            endVfx.setRemove(true);
            endVfx = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Two values are read from the batch before drawing and passed back through N()
        // afterwards.
        int src = spriteBatch.r();
        int dst = spriteBatch.m();
        if (ended) return;
        Point p0 = startObject.position;
        Point p1 = endObject.position;
        Bitmap bmp = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;
        // Stretch the bolt bitmap from the start object to the end object
        int length = (int) (Utility.getDistance(p0, p1) * (1 / getScaleX()));
        // The origin is half the bitmap height, so the bolt is centred on the line from p0 and
        // rotated by the angle toward p1.
        Bitmap.drawRegion(spriteBatch, bmp, p0.x, p0.y - bmp.getHeight() / 2f, 0, -1,
                length, bmp.getHeight(), 0, (int) (bmp.getHeight() / 2f),
                (float) Utility.getAngle(p0, p1), getScaleX(), getScaleY(), cameraOffset, 255, 255, 255, 255);
        spriteBatch.N(src, dst);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (ended) return;
        drawBounds(spriteBatch, cameraOffset);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // Only flags the bolt for removal; ended stays false, so this frame still moves the
        // effects and advances the animation.
        if (lifeTimer.hasFinished()) {
            lifeTimer.deactivate();
            setRemove(true);
        }
        // Checked before the HP test below, which would dereference both objects.
        if (startObject == null || endObject == null) {
            ended = true;
            setRemove(true);
            return;
        }
        if (startObject.currentHP <= 0 && endObject.currentHP <= 0) {
            ended = true;
            setRemove(true);
        }
        if (ended) return;
        updateVfxPositions();
        animation.update();
        alpha -= fadeSpeed;
        if (alpha < 0) alpha = 0;
    }
}
