/*
 * Draws timed confetti bursts from a lazily created shared instance that keeps parallel per-piece
 * arrays indexed by slot. initialize() sizes the arrays and gives each piece a random frame set,
 * start delay and position in one of four screen quadrants. attachCallbacks() then gives each
 * animation a GameObject whose completion callback clears that slot's active flag. start()
 * launches the burst timer and the delay timers. After that, update5() activates and advances
 * pieces each frame, and paint2() draws the active ones.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class BurstingConfettiGeneratorTimeBased {
    public static BurstingConfettiGeneratorTimeBased instance;
    public Timer burstTimer;

    /**
     * initialize() must run first because attachCallbacks() walks the animations array it creates.
     */
    public BurstingConfettiGeneratorTimeBased(){
        initialize();
        attachCallbacks();
    }

    public static BurstingConfettiGeneratorTimeBased getInstance() {
        if(instance == null){
            instance = new BurstingConfettiGeneratorTimeBased();
        }

        return instance;
    }

    /**
     * Picks one of three cached frame sets by random choice, and the default branch covers any
     * value other than 0 and 1.
     */
    public final void assignTexture(int index) {
        switch (PlatformService.randomInt(3))
        {
            case 0:
                animations[index].addFrames(BitmapCacher.confettiFrames1,1500);
                break;
            case 1:
                animations[index].addFrames(BitmapCacher.confettiFrames2,1500);
                break;
            default:
                animations[index].addFrames(BitmapCacher.confettiFrames3,1500);
                break;
        }

    }



    /**
     * The counts and scale are static, so every instance and every later initialize() call shares
     * them.
     */
    public static int topLeftCount = 5;
    public static int topRightCount = 5;
    public static int bottomLeftCount = 5;
    public static int bottomRightCount = 5;
    public static float scale = 2.0f;
    /**
     * Computed once at class load, giving 5+5+5+5 = 20 until configure() recomputes it.
     */
    public static int confettiCount = topLeftCount+topRightCount+bottomLeftCount+bottomRightCount;
    public  Point[] positions;
    public  float[] velocityX;
    public  float[] velocityY;
    public  FrameAnimation[] animations;
    public  boolean[] active;
    public  float[] rotationSpeeds;
    public  Timer[] delayTimers;
    public  boolean enabled = false;

    public final void attachCallbacks() {
        for (int i = 0; i < animations.length; i++) {

            // Copied so the anonymous class can capture a fixed index.
            int finalI = i;
            animations[finalI].gameObject = new GameObject(-1) {
                public int id = finalI;
                @Override
                public void resetGameObject() {

                }

                @Override
                public void paint(PolygonSpriteBatch spriteBatch, Point position) {

                }

                @Override
                public void update() {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public void animationEvent(int trackNumber, float time, String name) {

                }

                @Override
                public void animationStateComplete(int trackNumber) {
                    // Once a piece's animation completes, it stops being updated and drawn until
                    // update5 activates it again.
                    getActive(BurstingConfettiGeneratorTimeBased.this)[id] = false;
                }

                @Override
                public boolean onCollision(GameObject object) {
                    return false;
                }
            };
        }
    }

    public final void initialize() {
         positions = new Point[confettiCount];
         velocityX = new float[confettiCount];
         velocityY = new float[confettiCount];
         rotationSpeeds = new float[confettiCount];
         animations = new FrameAnimation[confettiCount];
         active = new boolean[confettiCount];
         delayTimers = new Timer[confettiCount];

        for (int i = 0; i < confettiCount; i++) {
            positions[i] = new Point();
            animations[i] = new FrameAnimation(null);
            delayTimers[i] = new Timer(PlatformService.randomFloat(0.0f,5.0f)); // Random delays
            assignTexture(i);
        }

        // The four loops fill consecutive index ranges, so with counts of 5 slots 0–4 are
        // top-left, 5–9 top-right, 10–14 bottom-left and 15–19 bottom-right. Each range keeps a
        // 20-pixel margin from the screen edges, and on an 800-wide screen left-hand x values are
        // drawn between 20 and 400.
        for (int i = 0; i < topLeftCount; i++) {
            positions[i].x = PlatformService.randomInt(20,GameManager.screenWidth/2);
            positions[i].y = PlatformService.randomInt(20,GameManager.screenHeight/2);
        }

        for (int i = topLeftCount; i < topLeftCount+topRightCount; i++) {
            positions[i].x = PlatformService.randomInt(GameManager.screenWidth/2,GameManager.screenWidth-20);
            positions[i].y = PlatformService.randomInt(20,GameManager.screenHeight/2);
        }

        for (int i = topLeftCount+topRightCount; i < topLeftCount+topRightCount+bottomLeftCount; i++) {
            positions[i].x = PlatformService.randomInt(20,GameManager.screenWidth/2);
            positions[i].y = PlatformService.randomInt(GameManager.screenHeight/2,GameManager.screenHeight-20);
        }

        for (int i = topLeftCount+topRightCount+bottomLeftCount; i < topLeftCount+topRightCount+bottomLeftCount+bottomRightCount; i++) {
            positions[i].x = PlatformService.randomInt(GameManager.screenWidth/2,GameManager.screenWidth-20);
            positions[i].y = PlatformService.randomInt(GameManager.screenHeight/2,GameManager.screenHeight-20);
        }
    }

    public void paint2(PolygonSpriteBatch batch) {
        if (enabled) {
            for (int i = 0; i < confettiCount; i++) {
                if (!active[i]) continue;
                float finalScale = scale;
                // Subtracting half the frame size and using it as the origin centres each piece on
                // its position and scales it about its centre, with no rotation and a full white
                // tint.
                float positionX = positions[i].x - (animations[i].getWidth()/2.0f);
                float positionY = positions[i].y - (animations[i].getHeight()/2.0f);
                FrameAnimation animation = animations[i];
                float originX = animation.getWidth()/2.0f;
                float originY = animations[i].getHeight()/2.0f;
                Bitmap.drawScaled(batch, animation.frameGroups[animation.currentAnimation][animation.currentFrame].bitmap, positionX, positionY, originX, originY, finalScale, finalScale, 0.0f, 255, 255, 255, 255);
            }
        }
    }

    public void reset(int sid) {
    }
    /**
     * A new burst timer is created even when start is false. In that case enabled stays false, so
     * update5 and paint2 do nothing, and the delay timers are not restarted.
     */
    public void start(boolean start, float stayInLoopForSeconds) {

        burstTimer = new Timer(stayInLoopForSeconds);
        burstTimer.start();

        BurstingConfettiGeneratorTimeBased.getInstance().reset(0);
        enabled = start;
        if(start) {
            for (int i = 0; i < confettiCount; i++) {
                delayTimers[i].start();
            }
        }
    }
    /**
     * Assigns through this, but the fields are static, so the new counts apply globally.
     * Rebuilding the arrays discards every piece's active state and callbacks.
     */
    public void configure(int topLeftCount,int topRightCount,int lowerLeftCount,int lowerRightCount,float scale){
        this.scale = scale;
        this.topLeftCount = topLeftCount;
        this.topRightCount = topRightCount;
        this.bottomLeftCount = lowerLeftCount;
        this.bottomRightCount = lowerRightCount;
        this.confettiCount = topLeftCount + topRightCount + lowerRightCount + lowerLeftCount;
        initialize();
        attachCallbacks();
    }

    public void update5() {
        // When the burst timer reports it has elapsed, it is stopped, which ends new activations
        // below.
        if(burstTimer!=null&&burstTimer.update()){
            burstTimer.stop();
        }
        if (enabled) {
            for (int i = 0; i < confettiCount; i++) {
                // Handle delay before activating the confetti
                if (delayTimers[i].update()&&burstTimer.isActive()) {
                    // The flag check keeps a repeated timer firing from restarting an animation
                    // that is already running.
                    if (!active[i]) {
                        active[i] = true;
                        animations[i].setAnimation(0, true, 1);
                    }
                }
                if (!active[i]) continue;


                animations[i].update();
            }
        }
    }

    /**
     * Lets the anonymous GameObject callbacks reach the array of the instance that created them.
     */
    public static boolean[] getActive(BurstingConfettiGeneratorTimeBased bursting_conffeti_generator) {
        return bursting_conffeti_generator.active;
    }

}
