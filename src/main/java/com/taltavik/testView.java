/*
 * Shows a Spine skeleton whose bones follow a trail of pointer positions. Each press or drag
 * pushes the position onto the front of row 0 of trailPoints, and updateBones then places and
 * rotates row 0 bones at every stepInterval-th trail point relative to bone 0. update advances the
 * skeleton and paint draws it at the origin. skeleton, trailPoints, bones and a nonzero
 * stepInterval must be assigned before these run, since initialize sets nothing.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class testView extends GameView implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public int counter;
    public int stepInterval;
    /**
     * Indexed by direction and then age, with slot 0 holding the newest point.
     */
    public Point trailPoints[][];
    public Bone bones[][];
    @Override
    public void initialize() {

    }

    @Override
    public void update() {

        skeleton.update();
        counter++;

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void paint(PolygonSpriteBatch gl, float alpha) {
        SpineSkeleton.renderAtOrigin(gl, skeleton.skeleton);

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintHUD(PolygonSpriteBatch polygonSpriteBatch) {

    }

    /**
     * On the first push for a direction, every slot is filled with that point, so later reads
     * never see null. After that, the row is shifted one place toward the end, dropping the oldest
     * point, and the new point is stored at slot 0.
     */
    public final void pushTrailPoint(int direction, float x, float y)
    {
        if(trailPoints[direction][0] == null)
        {
            for(int i=0;i<trailPoints[direction].length;i++)
            {
                trailPoints[direction][i] = new Point(x,y);
            }
        }

        // Shift the trail back by one slot before storing the newest point
        if(trailPoints[direction].length-1 >= 0)
            System.arraycopy(trailPoints[direction], 0, trailPoints[direction], 1, trailPoints[direction].length - 1);
        trailPoints[direction][0] = new Point(x,y);
    }

    public final Bone getBone(int direction, int point)
    {
        return bones[direction][point];
    }

    /**
     * Needs at least two trail points per row and at least size/stepInterval + 1 bones. Because
     * pushTrailPoint has already stored x, y at slot 0, the first angle runs from the newest point
     * toward the one before it. Multiplying by -57.295776 converts radians to degrees with the
     * sign flipped for bone 1.
     */
    public final void updateBones(int direction, float x, float y)
    {
        int size = trailPoints[direction].length;
        float angleOffSet = MathUtils.atan2(trailPoints[direction][1].y - y, trailPoints[direction][1].x - x);
        angleOffSet *= -57.295776f;
        getBone(direction, 1).setRotation(angleOffSet);
        // With stepInterval 4 and 12 trail points, i = 4, 8 and 12 move bones 1, 2 and 3 to trail
        // points 3, 7 and 11, measured from bone 0's world position with y negated.
        for (int i = 1; i <= size; i++)
        {
            float x1 = 0,y1 = 0;
            x1 = trailPoints[direction][i-1].x - getBone(direction,0).getWorldX();
            y1 = -(trailPoints[direction][i-1].y - getBone(direction,0).getWorldY());

            if(i % stepInterval == 0)
                getBone(direction,i/stepInterval).setPosition(x1,y1);

            // From i = 2 on, the chosen bone also gets the negated angle of the segment from point
            // i-2 to point i-1; when stepInterval is 2 or more, this replaces the rotation given
            // to bone 1 above.
            if(i - 2 >= 0)
            {
                angleOffSet = MathUtils.atan2(trailPoints[direction][i-1].y - trailPoints[direction][i-2].y,
                        trailPoints[direction][i-1].x - trailPoints[direction][i-2].x);

                angleOffSet *= 57.295776f;

                if(i % stepInterval == 0)
                    getBone(direction,i/stepInterval).setRotation(-angleOffSet);
            }
        }
    }
    @Override
    public void pointerDragged(int key, int x, int y) {
        // Presses and drags both feed direction 0 only.
        pushTrailPoint(0,x,y);
        updateBones(0,x,y);
    }

    @Override
    public void pointerPressed(int key, int x, int y) {
        pushTrailPoint(0,x,y);
        updateBones(0,x,y);
    }

    @Override
    public void pointerReleased(int key, int x, int y) {

    }

    @Override
    public void keyPressed(int key, int index) {

    }

    @Override
    public void keyReleased(int key, int index) {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void onEvent(int i, String s) {

    }

    @Override
    public void onActivityResult(int keyCode, int i, String[] pressStatus) {

    }

    @Override
    public void animationEventOfSkeleton(int track, float trackTime, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int track) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int track, int mixTime) {

    }

    @Override
    public void deallocate() {

    }
}
