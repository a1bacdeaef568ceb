/*
 * Drives a single coin-burst animation through a lazily created shared instance. The constructor
 * runs init before createListeners, because the listeners are attached to the animations that init
 * allocates. burst marks the slot active and restarts its animation and timer. While running,
 * update2 ticks the timer, moves the position onto attachedBone when one is set and advances the
 * animation. render draws the current frame centred on that position, and the completion listener
 * clears the active flag so drawing stops.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class BurstingCoinGenerator {
    /**
     * Shared instance; it is null until getInstance first runs, and again after resetInstance or
     * destroyInstance.
     */
    public static BurstingCoinGenerator instance = null;
    public Point[] positions;
    public float[] speedY;
    public float[] speedX;
    public float[] scales;
    public FrameAnimation[] animations;
    /**
     * Per-slot draw flag: burst sets it and the slot's completion listener clears it. render and
     * update2 skip a slot while it is false.
     */
    public boolean[] active;
    /**
     * Gates both render and update2; setActive sets it and clear resets it to false.
     */
    public boolean running;
    public GameObject[] listeners;
    public Timer[] timers;

    /**
     * When non-null, update2 copies this bone's world position into slot 0 on every tick.
     */
    public Bone attachedBone;

    public BurstingCoinGenerator() {
        init();
        createListeners();
    }

    public static BurstingCoinGenerator getInstance() {
        if (instance == null) {
            instance = new BurstingCoinGenerator();
        }
        return instance;
    }

    /**
     * Drops the reference without clearing it, so the next getInstance builds a fresh generator
     * with newly loaded frames.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }

    /**
     * Nulls positions, speeds, scales, animations and listeners, then stops running so render and
     * update2 do nothing. The active and timers arrays are kept.
     */
    public void clear() {
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        positions = null;
        if (speedX != null) {
            speedX = null;
        }
        if (speedY != null) {
            speedY = null;
        }
        if (scales != null) {
            scales = null;
        }
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                animations[i] = null;
            }
        }
        animations = null;
        if (listeners != null) {
            listeners = null;
        }
        running = false;
    }

    public final void loadFrame(final int i) {
        animations[i].addFrames(BitmapCacher.coinBurstFrames, 1100);
    }

    public final void createListeners() {
        for (int i = 0; i < animations.length; i++) {
            final int index = i;
            // Each listener captures its slot index, so its completion callback clears the
            // matching active entry.
            GameObject temp = new GameObject(-1) {
                int i = index;

                @Override
                public void update() {

                }

                @Override
                public void paint(PolygonSpriteBatch g, Point cameraOffset) {

                }

                @Override
                public boolean onCollision(GameObject obj) {
                    return false;
                }

                @Override
                public void animationEvent(int trackIndex, float time, String eventName) {

                }

                @Override
                public void animationStateComplete(int trackIndex) {
                    active[i] = false;
                    setActive(false);

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public void resetGameObject() {

                }
            };
            animations[i].gameObject = temp;
        }
    }

    /**
     * Allocates one slot in each array, gives its timer a random duration between 1 and 5 and
     * loads its frames. The slot starts at screen centre, for example (400, 300) on an 800x600
     * screen.
     */
    public final void init() {
        positions = new Point[1];
        speedY = new float[1];
        speedX = new float[1];
        scales = new float[1];
        animations = new FrameAnimation[1];
        active = new boolean[1];
        timers = new Timer[1];
        for (int i = 0; i < 1; i++) {
            positions[i] = new Point();
            animations[i] = new FrameAnimation(null);
            timers[i] = new Timer(PlatformService.randomFloat(1.0f, 5.0f));
            loadFrame(i);
        }
        positions[0].x = GameManager.screenWidth / 2;
        positions[0].y = GameManager.screenHeight / 2;
    }

    public void render(PolygonSpriteBatch g) {
        if (running) {
            for (int i = 0; i < 1; i++) {
                if (active[i]) {
                    // Subtracting half the frame size centres the frame on the position: a 100x80
                    // frame at (400, 300) is drawn from (350, 260).
                    float x = positions[i].x - (animations[i].getWidth() / 2);
                    float y = positions[i].y - (animations[i].getHeight() / 2);
                    Bitmap.drawScaled(g, animations[i].frameGroups[animations[i].currentAnimation][animations[i].currentFrame].bitmap, x, y, animations[i].getWidth() / 2, animations[i].getHeight() / 2, 1.7f, 1.7f, 0.0f, 255, 255, 255, 255);
                }
            }
        }
    }

    public void setActive(boolean b) {
        running = b;
        if (running) {
            for (int i = 0; i < 1; i++) {
                timers[i].start();
            }
        }
    }

    /**
     * Every slot is reactivated, its animation is set to index 0 and its timer is restarted.
     * Frames are loaded again on each call.
     */
    public void burst(int amount) {
        for (int i = 0; i < 1; i++) {
            active[i] = true;
            animations[i].setAnimation(0, true, 1);
            timers[i].start();
            loadFrame(i);
        }
    }

    public void update2() {
        if (running) {
            for (int i = 0; i < 1; i++) {
                timers[i].update();
                // Follow the attached bone, if any
                if (attachedBone != null) {
                    positions[0].x = attachedBone.getWorldX();
                    positions[0].y = attachedBone.getWorldY();

                }
                if (active[i]) {
                    animations[i].update();
                }

            }
        }
    }
}
