/*
 * Changes CollisionSpine so that hit tests use the per-box AABBs that update fills rather than the
 * polygon outlines. Every result also follows the owner GameObject's movement since the last
 * update. update records the owner's position. The bound getters add the difference between the
 * owner's current position and that record, and getCollisionName subtracts it from the test point.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameObject;

/**
 * Collision of a GameObject that hit tests against the axis-aligned boxes of its bounding boxes
 * instead of their outlines.
 */
public class CollisionSpineAABB extends CollisionSpine {
    /**
     * May be null, in which case every shift is 0.
     */
    public GameObject owner;

    public CollisionSpineAABB(Skeleton skeleton, GameObject owner) {
        super(skeleton);
        this.owner = owner;
    }

    /**
     * The owner's position at the last update. The bounds follow the owner when it moves without
     * an update (an off-screen stage scrolled back into view). Without an owner they stay put.
     */
    public float updatedX, updatedY;

    @Override
    public void update() {
        super.update();
        // shiftX(0) is the owner's absolute x, or 0 without an owner.
        updatedX = shiftX(0);
        updatedY = shiftY(0);
    }

    /**
     * Returns the owner's x minus from. With from = updatedX this is how far the owner has moved
     * since update: an update at x 100 followed by a move to 130 gives 30.
     */
    private float shiftX(float from) {
        return owner == null ? 0 : owner.position.x - from;
    }

    private float shiftY(float from) {
        return owner == null ? 0 : owner.position.y - from;
    }

    @Override
    public float getLeft() {
        // Example: super.getLeft() of 40, with the owner moved 30 since update, gives 70.
        return super.getLeft() + shiftX(updatedX);
    }

    @Override
    public float getRight() {
        return super.getRight() + shiftX(updatedX);
    }

    @Override
    public float getTop() {
        return super.getTop() + shiftY(updatedY);
    }

    @Override
    public float getBottom() {
        return super.getBottom() + shiftY(updatedY);
    }

    /**
     * Name of the first box whose axis-aligned bounds contain x,y, or "" when none does.
     */
    @Override
    public String getCollisionName(float x, float y) {
        Array<BoundingBoxAttachment> attachments = bounds.getBoundingBoxes();
        // The loop runs over boxes, so before the first update, when boxes is empty, no name is
        // found.
        for (int i = 0; i < boxes.size(); i++) {
            // Moves the test point back by the owner's drift instead of moving every box. Box i
            // and bounding box i line up because SkeletonBounds keeps its polygons and bounding
            // boxes in parallel order.
            if (boxes.get(i).contains(x - shiftX(updatedX), y - shiftY(updatedY))) {
                return attachments.get(i).getName();
            }
        }
        return "";
    }

    @Override
    public void deallocate() {
        // Drops the owner before the parent clears boxes, skeleton and bounds.
        owner = null;
        super.deallocate();
    }
}
