/*
 * Pointer events move a target offset, and update() eases the real offset toward it and records
 * the step as delta. A drag adds up in frameDrag until the next update, which turns it into the
 * fling velocity. So the fling speed is the finger's movement during the last frame before
 * release.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

/**
 * Kinetic vertical scroll. The owner feeds it the pointer events and calls update() once per frame;
 * getPosition() is then the distance to move the content this frame (negative moves it up). The
 * point keeps the total offset it has handed out, between 0 and -(content height - window height)
 * once limits are set. The content follows the finger (eased by the smoothness, 1 = directly); on
 * release the content keeps moving with the last drag speed times acceleration and slows down
 * over damping milliseconds.
 */
public class SmoothScrollingPoint {
    /**
     * Applied once, at release, to the fling velocity.
     */
    public float acceleration = 1.0f;
    /**
     * The decay time in milliseconds. At 300, each frame multiplies the velocity by
     * exp(-16.67/300), about 0.946, so it halves in about 12 frames.
     */
    public float damping = 300;

    /**
     * At 1 the position jumps straight to the target each frame.
     */
    private float smoothness = 1.0f;
    /**
     * position is the offset handed out so far, and target is where it is heading.
     */
    private float position;
    private float target;
    private float delta;
    private float velocity;
    /**
     * Pixels dragged since the last update.
     */
    private float frameDrag;
    private float minPosition;
    private float maxPosition;
    private boolean limited;
    private boolean dragging;
    private int activePointer = -1;
    private int pressY;
    private int lastY;
    private float dragDistance;

    public SmoothScrollingPoint() {
    }

    public void update() {
        if (dragging) {
            // If the finger stayed still during the last frame before release, the velocity is 0
            // and there is no fling.
            velocity = frameDrag;
            frameDrag = 0;
        } else if (velocity != 0) {
            target += velocity;
            // The decay assumes 60 frames per second, whatever the real frame time is.
            velocity *= (float) Math.exp(-(1000f / 60f) / damping);
            // Below 0.1 pixels per frame the fling stops.
            if (Math.abs(velocity) < 0.1f) {
                velocity = 0;
            }
        }
        // The target is clamped after the fling step, and hitting an edge ends the fling. A drag
        // past an edge is clamped the same way on the next update.
        if (limited) {
            if (target < minPosition) {
                target = minPosition;
                velocity = 0;
            } else if (target > maxPosition) {
                target = maxPosition;
                velocity = 0;
            }
        }
        // For example, with smoothness 0.25, position 0 and target -100, next is -25 and delta is
        // -25. On the next frame the position reaches -43.75.
        float next = position + (target - position) * smoothness;
        // The snap within 0.01 lets the easing finish; otherwise it would only ever get close to
        // the target.
        if (Math.abs(target - next) < 0.01f) {
            next = target;
        }
        delta = next - position;
        position = next;
    }

    /**
     * Shows the tuning values (damping, acceleration) in debug mode.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (Debug.debugMode) {
            // The tuning values are drawn at 45% of the screen height.
            Bitmap.drawString(batch, "damping " + damping + "  acceleration " + acceleration, 10, GameManager.screenHeight * 0.45f);
        }
    }

    public void pointerPressed(int pointer, int x, int y) {
        // A press from any pointer takes over the scroll, even while another pointer is still
        // dragging.
        activePointer = pointer;
        dragging = true;
        pressY = y;
        lastY = y;
        dragDistance = 0;
        frameDrag = 0;
        velocity = 0;
    }

    public void pointerDragged(int pointer, int x, int y) {
        // Drags from any pointer except the one that pressed are ignored.
        if (!dragging || pointer != activePointer) {
            return;
        }
        float dy = y - lastY;
        lastY = y;
        // y grows downward, so dragging down raises the target toward 0 and moves the content down
        // with the finger.
        target += dy;
        frameDrag += dy;
        // This keeps the farthest distance reached, not the current one.
        dragDistance = Math.max(dragDistance, Math.abs(y - pressY));
    }

    public void pointerReleased(int pointer, int x, int y) {
        if (!dragging || pointer != activePointer) {
            return;
        }
        dragDistance = Math.max(dragDistance, Math.abs(y - pressY));
        dragging = false;
        activePointer = -1;
        // With acceleration 1, the fling starts at the last frame's drag speed.
        velocity *= acceleration;
    }

    /**
     * This frame's movement.
     */
    public float getPosition() {
        return delta;
    }

    /**
     * How far the current or last drag got from where it was pressed.
     */
    public float getDragDistance() {
        return dragDistance;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean hasLimits() {
        return limited;
    }

    /**
     * A window from top to bottom over content of the given height. stopScrolling ends any fling;
     * resetPosition starts again from offset 0 (the content's top at the window's top).
     */
    public void setLimits(float top, float bottom, float contentHeight, boolean stopScrolling, boolean resetPosition) {
        // The content's top can never come below the window's top.
        maxPosition = 0;
        // For example, a window from 0 to 800 over content 2000 high gives a minimum of -1200.
        // Content shorter than the window gives 0, so it cannot scroll.
        minPosition = Math.min(0, (bottom - top) - contentHeight);
        limited = true;
        if (stopScrolling) {
            velocity = 0;
        }
        if (resetPosition) {
            position = 0;
            target = 0;
            velocity = 0;
        }
    }

    public void setBounds(float top, float bottom, float contentHeight) {
        setLimits(top, bottom, contentHeight, false, false);
    }

    /**
     * The fraction of the remaining distance to the target covered each frame.
     */
    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

    /**
     * Sets the offset without moving anything: for content the owner has already moved there.
     */
    public void scrollTo(float offset) {
        // delta is zeroed so that getPosition asks for no movement until the next update.
        position = offset;
        target = offset;
        velocity = 0;
        delta = 0;
    }
}
