/*
 * Wraps a SpineSkeleton for an owner. Each update copies the owner's position and rotation onto
 * the skeleton before stepping it, so it shows where the owner stands at that moment. An owner
 * that is not a GameObject still gets the skeleton's events, but the skeleton is never moved for
 * it.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * A GameObject's Spine animation. The skeleton is built from the resources with the owner as its
 * listener, so the owner receives the skeleton's events and completions.
 */
public class SkeletonAnimation extends Animation {
    public SkeletonAnimation(AnimationEventListener owner, SkeletonResources resources) {
        spineSkeleton = new SpineSkeleton(owner, resources);
        if (owner instanceof GameObject) {
            gameObject = (GameObject) owner;
        }
        // No animation is set yet, so the first setAnimation always starts one.
        currentAnimation = -1;
        // -1 is the same endless-loop value that setAnimation takes.
        loopCount = -1;
    }

    /**
     * Starts the animation when the id changes or when forced; the same id without force keeps
     * playing. loopCount -1 loops endlessly.
     */
    @Override
    public void setAnimation(int animationId, boolean force, int loopCount) {
        // The condition comes down to "force, or a different id". For example, while 3 plays,
        // setAnimation(3, false, 1) changes nothing and keeps the old loopCount, while
        // setAnimation(3, true, 1) restarts it.
        if ((currentAnimation == animationId && force) || (currentAnimation != animationId)) {
            this.loopCount = loopCount;
            spineSkeleton.setAnimation(animationId, loopCount);
        }
        // This is written even when nothing was started.
        currentAnimation = animationId;
    }

    /**
     * The skeleton follows the owner's position and rotation (the root bone's).
     */
    @Override
    public void update() {
        if (gameObject != null) {
            // The root bone gets the owner's rotation every frame, so a rotation set on it
            // elsewhere is overwritten.
            spineSkeleton.skeleton.setPosition(gameObject.position.x, gameObject.position.y);
            spineSkeleton.skeleton.getRootBone().setRotation(gameObject.rotation);
        }
        spineSkeleton.update();
    }

    @Override
    public void deallocate() {
        // Only the reference is dropped here, before the base class deallocates.
        spineSkeleton = null;
        super.deallocate();
    }
}
