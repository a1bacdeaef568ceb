/*
 * Drives a 3D model as an Animation: width and height come from its bounding box. Each update
 * rebuilds the model's transform from the game object's position and scale, advances the model's
 * animation and reports completion back to the game object. Numeric animation ids become names
 * through PlatformService.idToString.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.taltavik.platform.PlatformService;

public class Model3DAnimation extends Animation{
    public boolean disposing;

    @Override
    public void dispose(){
        if(disposing) {
            return;
        }
        disposing = true;
        boundingBox = null;

        super.dispose();

        disposing = false;
    }



    @Override
    public void deallocate() {
        // Only drops the model reference.
        model = null;
    }



    public BoundingBox boundingBox;


    @Override
    public int getHeight() {
        // The box must be set before any size query; the float size is truncated to int.
        return (int)boundingBox.getHeight();
    }

    @Override
    public int getWidth() {
        return (int)boundingBox.getWidth();
    }

    @Override
    public void setAnimation(int index, boolean loop, int startingFrame)
    {
        // Restarts when the index differs, or when it is the same and loop is true; asking again
        // for the same non-looping animation only records the index.
        if (currentAnimation == index && loop || currentAnimation != index) {
            model.setAnimation(PlatformService.idToString(index), startingFrame);
            loopCount = startingFrame;
        }
        currentAnimation = index;
    }

    @Override
    public void setLoopCount(int index) {
        loopCount = index;
    }

    @Override
    public void update() {
        Matrix4 transform = model.modelInstance.transform;
        // setToTranslation resets the whole matrix, so last frame's scale is discarded before it
        // is applied again.
        transform.setToTranslation(gameObject.position.x, gameObject.position.y, gameObject.position.z);
        model.modelInstance.transform.rotate(0,0,1, 0);
        model.modelInstance.transform.scale(gameObject.getScaleX(), gameObject.getScaleY(), gameObject.getScaleZ());
        // A loopCount of -1 or less keeps the completion callback from firing.
        if (model.updateAnimation() && loopCount > -1)
            gameObject.animationStateComplete(currentAnimation);
    }

}
