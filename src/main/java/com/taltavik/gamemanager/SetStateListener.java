/*
 * The Animation in this callback is Spine's own class, not this package's Animation.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

/**
 * Told by a SpineSkeleton when a mix between two of its animations is set.
 */
public interface SetStateListener {
    public void onAnimationMix(Animation from, Animation to, float duration);
}
