/*
 * Wraps a Spine SkeletonBounds around one skeleton. update recomputes the polygons and their
 * overall extent from the current world pose, then resizes boxes to one AABB per polygon and fits
 * each one. The bound getters read SkeletonBounds' overall extent, while getCollisionName tests
 * the polygon outlines; CollisionSpineAABB overrides the hit test to use boxes instead. Everything
 * reads the state left by the last update, so bounds and hits lag the skeleton until update runs
 * again.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Hit tests against the bounding-box attachments of a Spine skeleton. update takes the boxes from
 * the skeleton's current pose and keeps one axis-aligned box per bounding box, in the skeleton's
 * slot order, so box 0 is the skeleton's first box. A hit test answers with the name of the box
 * under the point.
 */
public class CollisionSpine extends Collision {
    public Skeleton skeleton;
    public SkeletonBounds bounds;
    /**
     * One AABB per polygon, index-aligned with bounds.getPolygons() after each update.
     */
    public ArrayList<AABB> boxes;

    public CollisionSpine(Skeleton skeleton) {
        this.skeleton = skeleton;
        bounds = new SkeletonBounds();
        boxes = new ArrayList<AABB>();
    }

    @Override
    public void update() {
        // The true argument makes SkeletonBounds also compute its overall min and max, which
        // getLeft through getBottom return.
        bounds.update(skeleton, true);
        int count = bounds.getPolygons().size;
        // Existing AABB objects are reused. The list only grows or shrinks when the number of
        // polygons differs from the last update.
        while (boxes.size() < count) {
            boxes.add(new AABB());
        }
        while (boxes.size() > count) {
            boxes.removeAt(boxes.size() - 1);
        }
        for (int i = 0; i < count; i++) {
            FloatArray polygon = bounds.getPolygons().get(i);
            // polygon.size is the float count of that polygon, which setToPolygon reads as x, y
            // pairs.
            boxes.get(i).setToPolygon(polygon.items, polygon.size);
        }
    }

    /**
     * Poses the skeleton's bones first, for a skeleton whose animation has just been changed.
     */
    public void refresh() {
        // Without this step the bounds would come from the world vertices of the previous pose.
        skeleton.updateWorldTransform();
        update();
    }

    /**
     * Name of the bounding box whose outline contains x,y, or "" when none does.
     */
    public String getCollisionName(float x, float y) {
        // Tests the polygon outlines from the last update. Where boxes overlap, the first one in
        // SkeletonBounds' order is returned.
        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        if (box == null) {
            return "";
        }
        return box.getName();
    }

    public boolean contains(float x, float y) {
        // True exactly when getCollisionName found a box.
        return !getCollisionName(x, y).equals("");
    }

    @Override
    public float getLeft() {
        // Overall extent of all polygons from the last update. These four getters also drive
        // getWidth, getHeight and getDepth.
        return bounds.getMinX();
    }

    @Override
    public float getRight() {
        return bounds.getMaxX();
    }

    @Override
    public float getTop() {
        return bounds.getMinY();
    }

    @Override
    public float getBottom() {
        return bounds.getMaxY();
    }

    public float getWidth() {
        return getRight() - getLeft();
    }

    public float getHeight() {
        return getBottom() - getTop();
    }

    /**
     * Depth for draw ordering: the lowest edge of the boxes.
     */
    public float getDepth() {
        // Since y grows downwards, a larger depth means the shape reaches further down the screen.
        return getBottom();
    }

    /**
     * Outlines every box in red when debug bounds are on.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (!Debug.showDebugBounds) {
            return;
        }
        // Draws straight from the polygons of the last update, so it shows the same outlines
        // getCollisionName tests.
        for (int i = 0; i < bounds.getPolygons().size; i++) {
            FloatArray polygon = bounds.getPolygons().get(i);
            float[] v = polygon.items;
            int n = polygon.size;
            for (int j = 0; j < n; j += 2) {
                // Wraps to the first vertex to close the outline: for a four-point polygon (n =
                // 8), j = 6 gives k = 0.
                int k = (j + 2) % n;
                // Subtracting the camera position turns world coordinates into the drawn
                // coordinates.
                Bitmap.drawLine(batch, v[j] - cameraPos.x, v[j + 1] - cameraPos.y, v[k] - cameraPos.x, v[k + 1] - cameraPos.y, 1, 255, 0, 0, 255);
            }
        }
    }

    @Override
    public void deallocate() {
        // Clears the list before dropping it. Every field is null afterwards, so the object must
        // not be updated, tested or painted again.
        if (boxes != null) {
            boxes.clear();
        }
        boxes = null;
        skeleton = null;
        bounds = null;
    }
}
