/*
 * Builds a minimal Spine skeleton in code, with one root bone and two slots each showing a
 * triangular bounding box. It checks two hit tests against it: CollisionSpine against the box
 * outlines and CollisionSpineAABB against each box's axis-aligned rectangle. Each test calls
 * update before querying. An empty name means no box was hit.
 */
package com.taltavik.gamemanager.collisions;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import org.junit.Test;

import static org.junit.Assert.*;

/** Hit tests on a skeleton's bounding boxes, as buttons, stages and agents answer a tap. */
public class CollisionSpineTest {

    /** A skeleton at (100, 200) with two triangular boxes: "playBound" at the origin, "closeBound" 100 to the right. */
    private static Skeleton skeleton() {
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        Skin skin = new Skin("default");
        String[] names = {"playBound", "closeBound"};
        for (int i = 0; i < names.length; i++) {
            SlotData slot = new SlotData(i, names[i], root);
            slot.setAttachmentName(names[i]);
            data.getSlots().add(slot);
            BoundingBoxAttachment box = new BoundingBoxAttachment(names[i]);
            // Box i spans x from 100i to 100i + 40 and y from 0 to 40, with its right angle at the
            // local origin. With the skeleton at (100, 200), box 0 covers world x 100 to 140 and
            // box 1 covers 200 to 240.
            float x = 100 * i;
            box.setVertices(new float[]{x, 0, x + 40, 0, x, 40});
            // Six floats: three vertices with two coordinates each.
            box.setWorldVerticesLength(6);
            skin.addAttachment(i, names[i], box);
        }
        data.setDefaultSkin(skin);
        Skeleton skeleton = new Skeleton(data);
        skeleton.setPosition(100, 200);
        // Bones are updated after positioning, so the world vertices include the (100, 200)
        // offset.
        skeleton.updateWorldTransform();
        return skeleton;
    }

    @Test
    public void outlineHitNamesTheBoxUnderThePointAndMissesOutside() {
        CollisionSpine collision = new CollisionSpine(skeleton());
        collision.update();
        assertEquals("playBound", collision.getCollisionName(110, 210));
        assertEquals("closeBound", collision.getCollisionName(210, 210));
        // (135, 235) is local (35, 35). That is inside the first box's rectangle but beyond its
        // hypotenuse x + y = 40, so the outline test misses.
        assertEquals("", collision.getCollisionName(135, 235));
        assertFalse(collision.contains(500, 500));
    }

    @Test
    public void aabbHitUsesTheBoxRectanglesAndNamesTheMatchingBox() {
        CollisionSpineAABB collision = new CollisionSpineAABB(skeleton(), null);
        collision.update();
        // The same point that missed the triangle hits here, because only the rectangle 100 to 140
        // by 200 to 240 is tested.
        assertEquals("playBound", collision.getCollisionName(135, 235));
        assertEquals("closeBound", collision.getCollisionName(235, 235));
        // x 170 falls in the gap between the first rectangle's right edge, 140, and the second's
        // left edge, 200.
        assertEquals("", collision.getCollisionName(170, 210));
    }
}
