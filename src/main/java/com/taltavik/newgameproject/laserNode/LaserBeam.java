/*
 * Models a straight laser as an Enemy-derived entity running from startPoint to endPoint, with a
 * four-corner collision polygon tagged as a player or enemy bullet. Callers give the endpoints
 * through setEndpoints and the corners through setCollisionPoints, from which updateObjectBounds
 * builds the bounding box. onCollision cuts the beam at the struck object, damages it and places
 * one reusable hit effect there. update folds each hitting, on-screen beam into the static
 * anyBeamHit and minVolume shared by all beams.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;

public class LaserBeam extends Enemy {


    /**
     * Shared across beams: update raises anyBeamHit and minVolume, and resetStatic clears them but
     * leaves lastHitTime.
     */
    public static long lastHitTime;
    public static boolean anyBeamHit;
    public static float minVolume ;
    public Point startPoint;
    public Point endPoint;
    /**
     * Set by onCollision or setHitting and cleared at the end of each update, so it counts for one
     * update only.
     */
    public boolean hitting;
    public boolean fixedEnd;
    public boolean disabled = false;
    public int rayDirection = 0;
    public boolean deallocating = false;
    /**
     * At most one hit effect per beam: moved while it lives and nulled by the completion callbacks
     * so the next hit spawns another.
     */
    public  Entity hitVfx = null;
    public Bitmap beamBitmap;

    public VFXData hitVfxData;

    public static void _deallocateStatic() {
        anyBeamHit = false;
    }
    public LaserBeam(int parentId, EntityMapInfo entityMapInfo, float damage, boolean isPlayerBullet, String laserBeamAnimation, String beamMiddleBitmapPath, VFXData hitVFXData) {
        super(parentId, entityMapInfo);
        targetable = false;
        Bitmap.setDefaultPacking(Bitmap.Packing.NONE);
        // Renderer variables
        BitmapCacher.loadLaserResources();
        beamBitmap = (Bitmap) BitmapCacher.laserBitmaps.get(beamMiddleBitmapPath);
        beamBitmap.setWrap(1, 0);
        // A damage of 0 falls back to 1.
        if (damage != 0) this.damage = damage;
        else this.damage = 1;
        maxVolume = volume;

        // The corners start at zero and get real values only from setCollisionPoints.
        float[][] collisionPoints = new float[4][2];

        this.collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, collisionPoints, left, right, top, bottom, entityMapInfo.properties);
        if (isPlayerBullet)
            collision.setTag("playerBullet");
        else
            collision.setTag("enemyBulletNonDestroyable");
        animation = (Animation) BitmapCacher.laserAnimations.get(laserBeamAnimation);
        hitVfxData = hitVFXData;

        if (isPlayerBullet)
            CustomBulletManager.getInstance().playerLasers.add(this);

        disabled = false;
    }
    public static void _initStatic() {
        lastHitTime = 0;
        anyBeamHit = false;
        minVolume = 0;
    }
    public static void onStaticLoad() {
    }

    public static void resetStatic() {
        anyBeamHit = false;
        minVolume = 0;
    }

    private void updateCollisionBounds(Point[] collisionPoints) {
        if (disabled)
            return;
        CollisionPoly collisionPoly = collision.poly;

        // Bounds are the corner min and max shifted by the offset, stored in both the polygon and
        // this entity: offset (100, 50), corner x 0 to 40 and y -5 to 5 give left 100, right 140,
        // top 45, bottom 55.
        collisionPoly.right = right = collisionPoly.offset[0] + Utility.max(collisionPoints[0].x, collisionPoints[1].x, collisionPoints[2].x, collisionPoints[3].x);
        collisionPoly.left = left = collisionPoly.offset[0] + Utility.min(collisionPoints[0].x, collisionPoints[1].x, collisionPoints[2].x, collisionPoints[3].x);
        collisionPoly.top = top = collisionPoly.offset[1] + Utility.min(collisionPoints[0].y, collisionPoints[1].y, collisionPoints[2].y, collisionPoints[3].y);
        collisionPoly.bottom = bottom = collisionPoly.offset[1] + Utility.max(collisionPoints[0].y, collisionPoints[1].y, collisionPoints[2].y, collisionPoints[3].y);
    }

    @Override
    public void onCreatedAllObjects() {
    }

    @Override
    public void onCollision(GameObject gameObject) {
        // Disabled beams and immune, hidden or zero-HP targets get no damage or effect.
        if (disabled
                || gameObject.isImmune
                || gameObject.hide)
            return;
        if (gameObject.currentHP <= 0)
            return;

        float[] playerPoly = gameObject.collision.getPointsAtX(startPoint.x);
        // No points at the beam's x ends handling with no damage and no effect.
        if (playerPoly == null) {
            return;
        }
        // The sampled y nearest the start becomes the end only if it is not less than endPoint.y:
        // start 600, end 0 and target edges at 300 and 350 move the end to 350.
        float rayCastHitPointY = Utility.getNearestValue(playerPoly, startPoint.y);
        if (rayCastHitPointY >= endPoint.y) {
            endPoint.y = rayCastHitPointY;
            hitting = true;
            gameObject.takeDamage(this, damage);
        } else {
            Debug.print("No Collision");
        }
        // Runs whether or not the end moved, placing the effect at the current endPoint.
        spawnHitVfx();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        if (disabled)
            return;
        Bitmap bitmap = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;
        rayDirection = -1;
        // The frame is stretched along the beam: width is distance over scaleX so scaling restores
        // full length (distance 300 at scale 1.5 gives 200), and the half-height origin turns it
        // about the start point by the start-to-end angle.
        Bitmap.drawRegion(polygonSpriteBatch,
                bitmap,
                startPoint.x,
                startPoint.y - bitmap.getHeight() / 2,
                rayDirection,
                -1,
                (int) (Utility.distance(startPoint, endPoint) * (1 / getScaleX())),
                bitmap.getHeight(),
                0f, bitmap.getHeight() / 2, (float)Utility.angle(startPoint, endPoint),getScaleX(),getScaleY(), cameraPos);

        collision.paint(polygonSpriteBatch, cameraPos);
    }

    @Override
    public void onObjectContact(GameObject gameObject) {


    }

    @Override
    public void update() {
        if (disabled)
            return;
        animation.update();
        // Only hitting beams inside the screen rect count; minVolume keeps the largest volume seen
        // since the last reset, so 0.4 then 0.7 leaves 0.7.
        if (hitting && areObjectBoundsInsideRect(PolygonMap.screenRect)) {
            anyBeamHit = true;
            float volumeToSet = (volume > minVolume) ? volume : minVolume;
            minVolume = volumeToSet;
        }
        hitting = false;
    }

    public void setHitting(boolean hitting) {
        this.hitting = hitting;
    }

    public boolean isHitting() {
        return hitting;
    }

    @Override
    public void _deallocateClass() {
        // Blocks re-entry while the base class deallocates; the Points passed to setEndpoints are
        // deallocated here, so callers must not reuse them.
        if (deallocating) return;
        deallocating = true;
        if(startPoint != null)
            startPoint.deallocate();
        startPoint = null;

        if(endPoint != null)
            endPoint.deallocate();
        endPoint = null;

        // The bitmap is BitmapCacher's, shared by every beam with the same path, so it is only let go.
        beamBitmap = null;

        super._deallocateClass();
        deallocating = false;
    }

    public void spawnHitVfx(){
        if(hitVfx == null) hitVfx = VFXData.spawn(hitVfxData,endPoint.x,endPoint.y,false,1,0,getScaleY(),false,this,false,null);
        else {
            hitVfx.position.x = endPoint.x;
            hitVfx.position.y = endPoint.y;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        if(CustomBulletManager.getInstance().playerLasers != null && remove)
            CustomBulletManager.getInstance().playerLasers.remove(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        if(disabled)return;
        drawBounds(polygonSpriteBatch,cameraPos);
    }

    @Override
    public void updateObjectBounds() {
        // Meaningful only after setCollisionPoints, since the bounds come from the corners it
        // writes.
        updateCollisionBounds(collision.poly.points);
    }

    public void setDrawOrder(float zValue){
        this.drawOrder = zValue;
    }

    public void setEndpoints(Point start, Point end){
        startPoint = start;
        endPoint = end;
    }

    public void setFixedEnd(boolean fixedEnd) {
        this.fixedEnd = fixedEnd;
    }

    /**
     * pos gives the offset x and y and collisionPoints four [x, y] pairs, copied into existing
     * points; a disabled beam keeps its shape.
     */
    public void setCollisionPoints(float[] pos, float[][] collisionPoints) {
        if(disabled)
            return;
        CollisionPoly collisionPoly = collision.poly;

        collisionPoly.offset[0] = pos[0];
        collisionPoly.offset[1] = pos[1];
        collisionPoly.points[0].x = collisionPoints[0][0];
        collisionPoly.points[0].y = collisionPoints[0][1];
        collisionPoly.points[1].x = collisionPoints[1][0];
        collisionPoly.points[1].y = collisionPoints[1][1];
        collisionPoly.points[2].x = collisionPoints[2][0];
        collisionPoly.points[2].y = collisionPoints[2][1];
        collisionPoly.points[3].x = collisionPoints[3][0];
        collisionPoly.points[3].y = collisionPoints[3][1];
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX e, int animId){
        super.onAdditiveVFXComplete(e,animId);
        // Matching hitVfx lets spawnHitVfx create a fresh effect on the next hit.
        if(e.equals(hitVfx))
            hitVfx = null;
    }

    @Override
    public void onVFXComplete(VFX e, int animId){
        super.onVFXComplete(e,animId);
        if(e.equals(hitVfx))
            hitVfx = null;
    }

}
