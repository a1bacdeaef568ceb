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
    public GameObject owner;

    public CollisionSpineAABB(Skeleton skeleton, GameObject owner) {
        super(skeleton);
        this.owner = owner;
    }

    /**
     * Name of the first box whose axis-aligned bounds contain x,y, or "" when none does.
     */
    @Override
    public String getCollisionName(float x, float y) {
        Array<BoundingBoxAttachment> attachments = bounds.getBoundingBoxes();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).contains(x, y)) {
                return attachments.get(i).getName();
            }
        }
        return "";
    }

    @Override
    public void deallocate() {
        owner = null;
        super.deallocate();
    }
}
