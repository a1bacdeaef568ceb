/*
 * Plays up to 20 confetti pieces through a lazily created shared instance, each piece being one
 * slot across parallel arrays. init places five pieces in each screen quadrant and gives each one
 * a random choice of three frame sets and its own random timer. The constructor then attaches a
 * completion listener to each slot, which needs the animations that init allocated. burst
 * activates every piece at once. After that, update3 restarts any piece whose timer fires, so
 * while running is true the pieces keep reappearing at staggered times.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class BurstingConfettiGenerator {
    /**
     * Shared instance, built on the first getInstance call.
     */
    public static BurstingConfettiGenerator instance = null;
    public Point[] positions;
    public float[] speedY;
    public float[] speedX;
    public float[] scales;
    public FrameAnimation[] animations;
    /**
     * Per-piece draw flag: burst or a firing timer sets it, and the piece's completion listener
     * clears it.
     */
    public boolean[] active;
    public boolean running;
    public GameObject[] listeners;
    /**
     * One timer per piece, each with its own random duration chosen in init, so the pieces fire
     * independently.
     */
    public Timer[] timers;

    public BurstingConfettiGenerator() {
        init();
        createListeners();
    }

    public static BurstingConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new BurstingConfettiGenerator();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Unlike resetInstance, this releases the animations through clear before dropping the
     * reference.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }

    /**
     * Each animation is deallocated before its slot is nulled. running is set to false so render
     * and update3 stop touching the nulled arrays.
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
                animations[i].deallocate();
                animations[i] = null;
            }
            animations = null;
        }
        if (listeners != null) {
            listeners = null;
        }
        running = false;
    }

    public final void loadFrame(int i) {
        // Pick one of the three confetti animations at random
        switch (PlatformService.randomInt(3)) {
            case 0:
                animations[i].addFrames(BitmapCacher.confettiFrames1, 1500);
                break;
            case 1:
                animations[i].addFrames(BitmapCacher.confettiFrames2, 1500);
                break;
            default:
                animations[i].addFrames(BitmapCacher.confettiFrames3, 1500);
                break;
        }
    }

    public final void createListeners() {
        for (int i = 0; i < animations.length; i++) {
            final int index = i;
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
                    // Only this piece's flag is cleared. running stays true, so update3 can
                    // reactivate the piece when its timer next fires.
                    active[i] = false;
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

    public final void init() {
        positions = new Point[20];
        speedY = new float[20];
        speedX = new float[20];
        scales = new float[20];
        animations = new FrameAnimation[20];
        active = new boolean[20];
        timers = new Timer[20];
        for (int i = 0; i < 20; i++) {
            positions[i] = new Point();
            animations[i] = new FrameAnimation(null);
            timers[i] = new Timer(PlatformService.randomFloat(1.0f, 5.0f));
            loadFrame(i);
        }
        // Spread the pieces over the four screen quadrants, five each
        for (int i = 0; i < 5; i++) {
            // Each quadrant keeps a 20-pixel margin from the screen edges. On an 800x600 screen,
            // pieces 0-4 take x between 20 and 400 and y between 20 and 300, while pieces 15-19
            // take x between 400 and 780 and y between 300 and 580.
            positions[i].x = PlatformService.randomInt(20, GameManager.screenWidth / 2);
            positions[i].y = PlatformService.randomInt(20, GameManager.screenHeight / 2);
        }
        for (int i = 5; i < 10; i++) {
            positions[i].x = PlatformService.randomInt((GameManager.screenWidth / 2), GameManager.screenWidth - 20);
            positions[i].y = PlatformService.randomInt(20, GameManager.screenHeight / 2);
        }
        for (int i = 10; i < 15; i++) {
            positions[i].x = PlatformService.randomInt(20, GameManager.screenWidth / 2);
            positions[i].y = PlatformService.randomInt((GameManager.screenHeight / 2), GameManager.screenHeight - 20);
        }
        for (int i = 15; i < 20; i++) {
            positions[i].x = PlatformService.randomInt((GameManager.screenWidth / 2), GameManager.screenWidth - 20);
            positions[i].y = PlatformService.randomInt((GameManager.screenHeight / 2), GameManager.screenHeight - 20);
        }
    }

    /**
     * Draws only while running. Each active piece's current frame is centred on its position by
     * subtracting half the frame size, then scaled by 1.25.
     */
    public void render(PolygonSpriteBatch g) {
        if (running) {
            for (int i = 0; i < 20; i++) {
                if (active[i]) {
                    float x = positions[i].x - (animations[i].getWidth() / 2);
                    float y = positions[i].y - (animations[i].getHeight() / 2);
                    Bitmap.drawScaled(g, animations[i].frameGroups[animations[i].currentAnimation][animations[i].currentFrame].bitmap, x, y, animations[i].getWidth() / 2, animations[i].getHeight() / 2, 1.25f, 1.25f, 0.0f, 255, 255, 255, 255);
                }
            }
        }
    }

    /**
     * Starting restarts every piece's timer. Passing false only clears running and leaves the
     * flags and timers as they are.
     */
    public void setActive(boolean b) {
        running = b;
        if (running) {
            for (int i = 0; i < 20; i++) {
                timers[i].start();
            }
        }
    }

    public void burst(int amount) {
        for (int i = 0; i < 20; i++) {
            active[i] = true;
            animations[i].setAnimation(0, true, 1);
            timers[i].start();
            loadFrame(i);
        }
    }

    /**
     * On each tick, a timer that reports true reactivates its piece and sets the animation to
     * index 0. Then every active piece's animation advances. Nothing runs while running is false.
     */
    public void update3() {
        if (running) {
            for (int i = 0; i < 20; i++) {
                if (timers[i].update()) {
                    active[i] = true;
                    animations[i].setAnimation(0, true, 1);
                }
                if (active[i]) {
                    animations[i].update();
                }

            }
        }
    }
}
