/*
 * Plays bitmap frame sequences by wall-clock time. frameGroups holds one SpriteFrame array per
 * animation, and frameDurations is a parallel table of per-frame milliseconds; addFrames and
 * addFrameAnimation append one group at a time, splitting a total duration evenly over its frames.
 * update advances the current frame once its duration, divided by the owning GameObject's
 * deltaTime, has elapsed. It wraps at the group's end, counts down loopCount on each wrap, and
 * tells the GameObject when the count reaches zero. setAnimation picks the group and restarts the
 * timing.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class FrameAnimation extends Animation {
    /**
     * Reentry guard: a nested dispose call returns at once, and the flag is reset afterwards so a
     * later dispose runs again.
     */
    public boolean disposing = false;
    /**
     * frameDurations[g][f] is the time in milliseconds that frame f of group g stays on screen; a
     * value of -1 holds that frame indefinitely.
     */
    public int frameDurations[][] ;
    public long lastFrameTime;

    public FrameAnimation(GameObject parent) {
        // Starts with a single empty slot, which the first add call fills without growing the
        // arrays.
        frameGroups = new SpriteFrame[1][];
        frameDurations = new int[1][];
        lastFrameTime = System.currentTimeMillis();
        // -1 makes the animation loop indefinitely: update's decrement goes further negative and
        // never reaches the 0 that stops it or fires the completion callback.
        loopCount = -1;
        this.gameObject = parent;
    }

    @Override
    public void dispose() {
        if (disposing)
            return;
        disposing = true;
        frameDurations = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void addFrames(Bitmap[] frames, int durationMillis) {
        // The arrays only grow once the last slot is filled. After the constructor, the first call
        // fills index 0, and a second call expands both arrays to length 2 and fills index 1.
        if (frameGroups[frameGroups.length - 1] != null) {
            frameGroups = Utility.expandFrameArray(frameGroups,1);
            frameDurations = Utility.expandIntArray(frameDurations,1);
        }
        frameGroups[frameGroups.length - 1] = buildFrames(frames);
        int[] tempFrameDurations = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            // Integer division spreads the total evenly and drops the remainder: 1000 ms over 3
            // frames gives 333 ms each. An empty array produces an empty duration row without
            // dividing.
            tempFrameDurations[i] = (durationMillis / frames.length);
        }
        frameDurations[frameDurations.length - 1] = tempFrameDurations;
    }

    @Override
    public void addFrameAnimation(SpriteFrame[] frames, int durationMillis) {
        if (frameGroups[frameGroups.length - 1] != null) {
            frameGroups = Utility.expandFrameArray(frameGroups,1);
            frameDurations = Utility.expandIntArray(frameDurations,1);
        }
        // Stores the caller's array as given, whereas addFrames builds new untrimmed frames from
        // bitmaps.
        frameGroups[frameGroups.length - 1] = frames;
        int[] tempFrameDurations = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            tempFrameDurations[i] = (durationMillis / frames.length);
        }
        frameDurations[frameDurations.length - 1] = tempFrameDurations;
    }

    @Override
    public int getHeight() {
        return frameGroups[currentAnimation][currentFrame].trimHeight;
    }

    @Override
    public void deallocate() {
        if (frameGroups != null) {
            for (int i = 0; i < frameGroups.length; i++) {
                for (int j = 0; frameGroups[i] != null && j < frameGroups[i].length; j++) {
                    try {
                        SpriteFrame.disposeFrames(frameGroups);
                    }catch(Exception e){
                    }
                }
            }
        }
        frameGroups = null;
        gameObject = null;
        frameDurations = null;
    }

    @Override
    public int getWidth() {
        return frameGroups[currentAnimation][currentFrame].trimWidth;
    }

    @Override
    public void setAnimation(int animID, boolean force, int repeatCount) {
        // Equivalent to "reset unless it is the same animation and force is false". Without force,
        // re-selecting the running animation keeps its frame, timer and loop count, and
        // repeatCount is ignored.
        if((currentAnimation == animID && force) || (currentAnimation != animID)) {
            currentFrame = 0;

            loopCount = repeatCount;
            lastFrameTime = System.currentTimeMillis();

        }
        currentAnimation = animID;
    }

    @Override
    public void setLoopCount(int repeatCount) {
        loopCount = repeatCount;
    }

    @Override
    public void update() {
        // A loop count of 0 means the animation has finished, so it stays frozen on frame 0.
        if(loopCount==0) { return; }
        long time = System.currentTimeMillis();
        float speedFactor = 1.0f;
        // deltaTime acts as a speed multiplier: a 100 ms frame advances after more than 50 ms at
        // speed 2, or after 200 ms at speed 0.5.
        if (gameObject != null)
            speedFactor = gameObject.deltaTime;
        if (frameDurations[currentAnimation][currentFrame] != -1 ) {
            if (time - lastFrameTime > (float)frameDurations[currentAnimation][currentFrame] * (1.0f / speedFactor)) {
                currentFrame++;
                // The timer restarts at now rather than advancing by the frame's duration, so at
                // most one frame advances per update and surplus time is dropped.
                lastFrameTime = time;
                if (currentFrame >= frameGroups[currentAnimation].length) {
                    currentFrame = 0;
                    // Each wrap uses up one repeat. With repeatCount 2, the second full pass
                    // brings loopCount to 0, notifies the GameObject, and stops further updates.
                    int repeats = -- loopCount;
                    if (gameObject != null && repeats == 0) {
                        gameObject.animationStateComplete(currentAnimation);
                    }
                }
            }
        }
    }

    @Override
    public void step(int frameCount) {
        // The frame count is ignored; advancing stays purely time-based.
        update();
    }

    @Override
    public void updateMirrored(boolean mirror) {
        // The mirror flag is ignored here; only the time-based update runs.
        update();
    }

    /**
     * Wraps each bitmap in a frame whose trim rectangle covers the whole bitmap, so getWidth and
     * getHeight report the bitmap's full size.
     */
    public final SpriteFrame[] buildFrames(Bitmap[] bitmaps) {
        SpriteFrame[] outputFrames = new SpriteFrame[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            outputFrames[i] = new SpriteFrame();
            outputFrames[i].bitmap = bitmaps[i];
            outputFrames[i].trimX = 0;
            outputFrames[i].trimY = 0;
            outputFrames[i].trimWidth = (bitmaps[i].getWidth());
            outputFrames[i].trimHeight = (bitmaps[i].getHeight());
        }
        return outputFrames;
    }
}
