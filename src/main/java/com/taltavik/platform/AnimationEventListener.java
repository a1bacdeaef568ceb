/*
 * A skeleton calls into this contract. PlatformService.idToString turns the ids back into
 * animation names, and the event callback also carries a time and the event's name.
 */
package com.taltavik.platform;

/**
 * Receives the callbacks of a SpineSkeleton: named events, completion of the current animation
 * and the switch from one animation to another. Ids are PlatformService ids of animation names.
 */
public interface AnimationEventListener {
    public void animationEventOfSkeleton(int animationId, float time, String event);

    public void animationStateCompleteOfSkeleton(int animationId);

    public void animationInterruptedOfSkeleton(int oldAnimationId, int newAnimationId);
}
