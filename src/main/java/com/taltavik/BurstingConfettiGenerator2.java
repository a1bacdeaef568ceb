/*
 * Manages 24 confetti bursts spread over the four quarters of the screen. Each slot owns a point,
 * a frame animation, a start timer, an active flag and a completion count, held in parallel arrays
 * indexed 0 to 23. The constructor builds the slots and then attaches a per-slot listener whose
 * completion callback decides whether the slot plays again. After setEnabled(true) starts every
 * timer, each update4 call activates slots whose timers fire and advances active animations, while
 * render draws their current frames. One shared instance is kept through getInstance and dropped
 * by release or clearInstance.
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

public class BurstingConfettiGenerator2 {
    public boolean enabled;
    public Point[] points;
    public float[] speedsX;
    public float[] speedsY;
    public FrameAnimation[] animations;
    /**
     * Loop limit read by every slot's completion callback; -1, set last in the constructor, means
     * slots replay without end.
     */
    public int maxLoops;
    public float[] spins;
    public GameObject[] gameObjects;
    /**
     * Set by activate and cleared only when a slot reaches maxLoops; update4 and render skip slots
     * whose flag is false.
     */
    public boolean[] active;
    public Timer[] timers;

    // Singleton instance
    public static BurstingConfettiGenerator2 instance;

    /**
     * init must run first because setupListeners walks the animations array it creates.
     */
    public BurstingConfettiGenerator2() {
        init();
        setupListeners();
        this.maxLoops = -1;
    }

    /**
     * Clears the shared instance's arrays before dropping it, so a later getInstance builds fresh
     * slots; clearInstance drops it without clearing.
     */
    public static void release() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }
    /**
     * Completion totals per slot, starting at zero in init; nothing here resets them, so the
     * maxLoops limit counts over the whole life of the instance.
     */
    public int[] completedCounts;


    public static BurstingConfettiGenerator2 getInstance() {
        if (instance == null) {
            instance = new BurstingConfettiGenerator2();
        }
        return instance;
    }


    public static void clearInstance() {
        instance = null;
    }

    /**
     * Nulls points, speeds, spins, animations and gameObjects and disables the generator, while
     * active, timers and completedCounts are kept; with enabled false, render and update4 return
     * without touching the nulled arrays.
     */
    public void clear() {
        if (this.points != null) {
            for (int i = 0; i < this.points.length; i++) {
                this.points[i] = null;
            }
        }
        this.points = null;

        if (this.speedsX != null) {
            this.speedsX = null;
        }

        if (this.speedsY != null) {
            this.speedsY = null;
        }
        if (this.spins != null) {
            this.spins = null;
        }

        if (this.animations != null) {
            for (int i = 0; i < this.animations.length; i++) {
                this.animations[i] = null;
            }
        }
        this.animations = null;

        if (this.gameObjects != null) {
            this.gameObjects = null;
        }
        this.enabled = false;
    }

    /**
     * PlatformService.randomInt(3) picks one of three cached confetti frame sets: 0 and 1 select
     * the first two, any other result the third, and the chosen set is passed to addFrames on the
     * slot's animation.
     */
    public final void setRandomAnimation(int index) {
        int rand = PlatformService.randomInt(3);
        if (rand == 0) {
            this.animations[index].addFrames(BitmapCacher.confettiFrames1, 1800);
        } else if (rand == 1) {
            this.animations[index].addFrames(BitmapCacher.confettiFrames2, 1800);
        } else {
            this.animations[index].addFrames(BitmapCacher.confettiFrames3, 1800);
        }
    }

    public final void setupListeners() {
        for (int i = 0; i < animations.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own slot number.
            final int index = i;
            GameObject gameObject = new GameObject(-1) {
                @Override
                public void resetGameObject() {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public boolean onCollision(GameObject object) {
                    return false;
                }

                @Override
                public void update() {


                }

                @Override
                public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {

                }

                @Override
                public void animationEvent(int trackIndex, float time, String eventName) {

                }

                // Runs when a slot's animation finishes: the count is raised first and then
                // compared with maxLoops, which is read at call time, so setMaxLoops also affects
                // slots already playing. With maxLoops 3, the first two completions restart the
                // animation and the third, with the count at 3, leaves the slot inactive.
                @Override
                public void animationStateComplete(int trackIndex) {
                    int[] loops = getCompletedCounts(BurstingConfettiGenerator2.this);
                    loops[index]++;
                    if (maxLoops == -1) {
                        activate(index);
                    } else {
                        if (getCompletedCounts(BurstingConfettiGenerator2.this)[index] >= maxLoops) {
                            getActive(BurstingConfettiGenerator2.this)[index] = false;
                        } else {

                            activate(index);
                        }
                    }
                }

            };

            animations[index].gameObject = gameObject;
        }
    }

    /**
     * Allocates each parallel array with 24 entries and gives every slot a point, an animation
     * with a random frame set and a timer built from a random float between 0.5 and 1, then
     * scatters the points.
     */
    public final void init() {
        this.points = new Point[24];
        speedsY = new float[24];
        speedsX = new float[24];
        spins = new float[24];
        completedCounts = new int[24];
        animations = new FrameAnimation[24];
        active = new boolean[24];
        timers = new Timer[24];

        for(int i=0;i<24;i++)
        {
            completedCounts[i] = 0;
            this.points[i] = new Point();
            this.animations[i] = new FrameAnimation(null);
            this.timers[i] = new Timer(PlatformService.randomFloat(0.5f, 1));
            setRandomAnimation(i);
        }

        // Slots 0-5 get lower-half x and y, 6-11 upper-half x and lower-half y, 12-17 lower-half x
        // and upper-half y, and 18-23 upper-half x and y, each range kept 20 inside the outer
        // screen edges.
        for(int i=0;i<6;i++)
        {
            this.points[i].x = PlatformService.randomInt(20, GameManager.screenWidth/2);
            this.points[i].y = PlatformService.randomInt(20, GameManager.screenHeight/2);
        }
        for(int i=6;i<12;i++)
        {
            this.points[i].x = PlatformService.randomInt(GameManager.screenWidth/2, GameManager.screenWidth-20);
            this.points[i].y = PlatformService.randomInt(20, GameManager.screenHeight/2);
        }
        for(int i=12;i<18;i++)
        {
            this.points[i].x = PlatformService.randomInt(20, GameManager.screenWidth/2);
            this.points[i].y = PlatformService.randomInt(GameManager.screenHeight/2, GameManager.screenHeight-20);
        }
        for(int i=18;i<24;i++)
        {
            this.points[i].x = PlatformService.randomInt(GameManager.screenWidth/2, GameManager.screenWidth-20);
            this.points[i].y = PlatformService.randomInt(GameManager.screenHeight/2, GameManager.screenHeight-20);
        }

    }


    /**
     * Called both when a timer fires and from the completion callback, so replays restart the same
     * animation through setAnimation.
     */
    public void activate(int index) {
        this.active[index] = true;
        this.animations[index].setAnimation(0, true,1);
    }
    /**
     * Each active slot's frame is looked up by the animation's current animation and frame indices
     * and placed half the animation's width and height before its point. Half the size and 2.f are
     * also passed to drawScaled.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (enabled) {
            for (int i = 0; i < 24; i++) {
                if (this.active[i]) {
                    float xExtra = points[i].x - animations[i].getWidth() / 2;
                    float yExtra = points[i].y - animations[i].getHeight() / 2;
                    Bitmap.drawScaled(polygonSpriteBatch, animations[i].frameGroups[animations[i].currentAnimation][animations[i].currentFrame].bitmap, xExtra, yExtra, animations[i].getWidth() / 2, animations[i].getHeight() / 2, 2.f, 2.f, 0, 255, 255, 255, 255);
                }
            }
        }
    }

    /**
     * Enabling starts all 24 timers again; disabling only stops update4 and render from acting and
     * leaves the timers as they are.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if(enabled)
        {
            for(int i=0;i<24;i++)
            {
                this.timers[i].start();
            }
        }
    }

    /**
     * Sets the one loop limit shared by all slots; -1 restores endless replay.
     */
    public void setMaxLoops(int n, int loopCount) {
        this.maxLoops = loopCount;
    }


    /**
     * A timer is stopped as soon as it fires, so it activates its slot once per start, and later
     * replays come from the completion callback. A newly activated slot has its animation advanced
     * in the same pass.
     */
    public void update4() {
        if(enabled) {
            for(int i=0;i<24;i++)
            {
                if(this.timers[i].update())
                {
                    activate(i);
                    this.timers[i].stop();
                }
                if (this.active[i]) {
                    this.animations[i].update();
                }
            }

        }
    }

    /**
     * Static accessors used by the anonymous listeners; they return the live arrays, so writes
     * through them change the generator's state.
     */
    public static int[] getCompletedCounts(BurstingConfettiGenerator2 burstingConfettiGenerator2) {
        return burstingConfettiGenerator2.completedCounts;
    }

    public static boolean[] getActive(BurstingConfettiGenerator2 burstingConfettiGenerator2) {
        return burstingConfettiGenerator2.active;
    }
}
