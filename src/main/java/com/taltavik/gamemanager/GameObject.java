/*
 * Base class for objects that live in the scene. The constructor gives each object its own
 * position and velocity points. onCreate and onDestroy switch the removal flag it inherits from
 * Entity. Teardown runs through _deallocateClass: it frees the animation and the collision, drops
 * its own references and then hands over to Entity.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.VFX;

/**
 * Scene object with an animation and a collision that the subclass updates each frame. left, right,
 * top and bottom are the object's bounds, taken from the collision by updateObjectBounds.
 */
public abstract class GameObject extends Entity {
    public Animation animation;
    public CollisionSpine collision;
    public Point velocity;
    /**
     * Starts at 1.
     */
    public int facingDirection = 1;
    public Bone parentBone;
    public float rotation;
    public float left, right, top, bottom;
    public boolean hide;
    public boolean disposing = false;

    public GameObject(int id) {
        // ID, position and deltaTime are declared in Entity.
        ID = id;
        position = new Point();
        velocity = new Point();
    }

    @Override
    public abstract void update();

    @Override
    public abstract void paint(PolygonSpriteBatch batch, Point cameraPos);

    public abstract boolean onCollision(GameObject other);

    @Override
    public abstract void animationEvent(int trackIndex, float time, String eventName);

    @Override
    public abstract void animationStateComplete(int trackIndex);

    @Override
    public abstract void delayedUpdate();

    public abstract void resetGameObject();

    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
    }

    public void onCreate() {
        // This clears the removal flag that onDestroy sets.
        setRemove(false);
    }

    public void onDestroy() {
        setRemove(true);
    }

    /**
     * A VFX owned by this object finished its animation animId.
     */
    public void onVFXComplete(VFX vfx, int animId) {
    }

    public void updateObjectBounds() {
        // Without a collision the bounds keep their last values, which are 0 for a new object.
        if (collision == null) {
            return;
        }
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }

    public void paintDebug(PolygonSpriteBatch batch, Point cameraPos) {
    }

    /**
     * Both fields are nulled after they are freed, so a second call finds null and does nothing.
     */
    public void deallocate() {
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        if (collision != null) {
            collision.deallocate();
        }
        collision = null;
    }

    @Override
    public void _deallocateClass() {
        // disposing is set before any teardown, so a call that comes back into _deallocateClass
        // from deallocate or super returns at once. It is cleared at the end, so a later call runs
        // the full teardown again.
        if (disposing) {
            return;
        }
        disposing = true;
        deallocate();
        velocity = null;
        parentBone = null;
        super._deallocateClass();
        disposing = false;
    }
}
