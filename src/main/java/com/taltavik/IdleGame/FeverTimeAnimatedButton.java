/*
 * Variant of the Spine-driven GUI button that starts in state 0 instead of state 2, plays state 3
 * once rather than looping, and lets any state replace a running press animation. When the press
 * animation (state 1) completes, it switches to the looping state 2 instead of setting completed
 * and notifying the listener as the base class does.
 */
package com.taltavik.IdleGame;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FeverTimeAnimatedButton extends GUIObjectAnimatedIdleGame {

    public FeverTimeAnimatedButton(int id) {
        super(id);
    }

    /**
     * Same wiring as the base create except the initial state is 0: the skeleton's listener is
     * pointed at the new button, then state ids, state, listener and position are set in that
     * order.
     */
    public static FeverTimeAnimatedButton create2(int id, SpineSkeleton spine, float centerX, float centerY, String[] animation, GUIObjectEventListener listener) {
        FeverTimeAnimatedButton button = new FeverTimeAnimatedButton(id);
        button.skeleton = spine;
        button.collision = new CollisionSpine(spine.skeleton);

        button.skeleton.update();
        button.collision.update();

        spine.resetListener(button);
        button.loadStateIds(animation);
        button.setState(0);
        button.listener = listener;
        button.setPosition((int) centerX, (int) centerY);
        button.update();
        return button;


    }

    @Override
    public void setPosition(float X, float Y) {
        centerX = X;
        centerY = Y;
        skeleton.skeleton.setPosition(X, Y);
        collision.update();
        minX = (int) collision.getLeft();
        maxX = (int) collision.getRight();
        minY = (int) collision.getTop();
        maxY = (int) collision.getBottom();
    }

    @Override
    public int[] loadStateIds(String[] animationName) {
        stateIds = new int[4];
        stateIds[0] = animationName[0] != null ? PlatformService.stringToId(animationName[0]) : -999;
        stateIds[1] = animationName[1] != null ? PlatformService.stringToId(animationName[1]) : -999;
        stateIds[2] = animationName[2] != null ? PlatformService.stringToId(animationName[2]) : -999;
        stateIds[3] = animationName[3] != null ? PlatformService.stringToId(animationName[3]) : -999;
        return stateIds;
    }

    @Override
    public void setState(int state) {
        // Only a request for the animation already playing is ignored; there is no completed
        // check, so a press in progress can be replaced.
        if (currentAnimation == stateIds[state])
            return;

        this.state = state;
        switch (state) {
            case 0:
                playAnimation(stateIds[0], true);
                break;
            case 1:
                playAnimation(stateIds[1], false);
                break;
            case 2:
                playAnimation(stateIds[2], true);
                break;
            case 3:
                playAnimation(stateIds[3], false);
                break;
        }

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animName) {
        // The base containsPoint skips the press while stateIds[2] is current, so after this
        // switch further touches do nothing until another state is set.
        if (animName == stateIds[1]) {
            setState(2);
        }
    }
}
