/*
 * Abstract base for animations. Subclasses must supply setAnimation and update, while sizing,
 * stepping, mirroring and frame-adding default to doing nothing or returning 0. The public fields
 * are shared with the owner. deallocate drops the frame groups and the owner reference, and
 * dispose does only that.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Base of the animations a GameObject owns: frame groups (FrameAnimation), a Spine skeleton
 * (SkeletonAnimation) or a 3D model (Model3DAnimation). currentAnimation is the playing group or
 * animation id, and loopCount the plays left (-1 endless).
 */
public abstract class Animation {
    public int currentAnimation;
    public int currentFrame;
    public int loopCount;
    public SpriteFrame[][] frameGroups;
    public GameObject gameObject;
    public SpineSkeleton spineSkeleton;

    public Animation() {
    }

    public abstract void setAnimation(int animationId, boolean force, int loopCount);

    public abstract void update();

    public void setLoopCount(int loopCount) {
    }

    public void addFrames(Bitmap[] frames, int durationMillis) {
    }

    public void addFrameAnimation(SpriteFrame[] frames, int durationMillis) {
    }

    /**
     * An animation that does not override the size methods reports 0 by 0.
     */
    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public void step(int frameCount) {
    }

    public void updateMirrored(boolean mirror) {
    }

    public void deallocate() {
        frameGroups = null;
        gameObject = null;
    }

    public void dispose() {
        deallocate();
    }
}
