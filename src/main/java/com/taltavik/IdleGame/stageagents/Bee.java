/*
 * A bee agent on a BeeFarm that flies between flower bones, plays an action at each, and after two
 * visits flies to an X target given through onEarlyUpdate to drop honey. update steers only while
 * a fly animation plays, and animationStateComplete picks the next flower after each action. Taps
 * double the speed for a cooldown and switch to the fast animations.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.BeeFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class Bee extends StageAgent
{
    public static final int spawnAnimId = PlatformService.stringToId("spawn");
    public static final int flyAnimId = PlatformService.stringToId("fly");
    public static final int flyFastAnimId = PlatformService.stringToId("flyFast");
    public static final int actionAnimId = PlatformService.stringToId("action");
    public static final int actionFastAnimId = PlatformService.stringToId("actionFast");
    public BeeFarm farm;
    public Bone flowerBone;
    public float speedMultiplier = 1;
    public boolean takeHoney = false;
    /**
     * Counts flower visits; at 2 or more the bee heads for targetX instead of a flower.
     */
    public int plantVisits = 0;
    public float targetY;
    public Point flowerPosition;
    public float targetX;

    public Bee(int stageNumber, StageAbstract stage)
    {
        super(stageNumber, stage);
        this.isMatured = true;
        BitmapCacher.loadBeeSkeleton();
        this.animation = new SkeletonAnimation(this, BitmapCacher.beeSkeleton);
        this.collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        this.animation.setAnimation(spawnAnimId, false, 1);
        this.stage = stage;
        this.position.x = stage.position.x;
        this.position.y = stage.position.y;
        // For example a cycleLength of 600 gives 475 / 300 * 1.8 = 2.85.
        speedMultiplier = 475f / ((cycleLength / 2f)) * 1.8f;
        this.yOffset = stageNumber * 10.866667f;
        this.farm = (BeeFarm) stage;
        // Starting at 1 means only one flower is visited before the first honey run; later rounds
        // start from 0 and take two.
        plantVisits++;
        // The first target is fetched here and dereferenced at once, so the farm must hand back a
        // flower bone at construction.
        flowerBone = farm.nextFlowerBone();
        flowerPosition = new Point(flowerBone.getWorldX(), flowerBone.getWorldY());
    }
    @Override
    public void offsetY(float offset)
    {
        this.position.y += offset;
    }

    @Override
    public boolean onTouch(float x, float y) {
        if (x > this.collision.getLeft() && x < this.collision.getRight() && y > this.collision.getTop() && y < this.collision.getBottom()) {
            // A running fast action is left alone; a normal action becomes its fast version at
            // half the elapsed track time, and any other animation becomes the fast fly loop.
            if(animation.currentAnimation!=actionFastAnimId){
                if(animation.currentAnimation == actionAnimId){
                    float time = animation.spineSkeleton.getTrackTime();
                    animation.setAnimation(actionFastAnimId, false, 1);
                    animation.spineSkeleton.setTrackTime(time/2f);
                }else{
                    animation.setAnimation(flyFastAnimId, false, -1);
                }
            }
            // Speed is doubled only when no cooldown runs, so repeated taps extend the cooldown
            // without stacking the boost.
            if(!cooldownTimer.isActive()){
                speedMultiplier *= 2f;
            }
            cooldownTimer.start();
            stage.onStageOpened();
            return true;
        }

        return false;
    }

    @Override
    public void animationStateComplete(int animId)
    {
        super.animationStateComplete(animId);
        if(animId == spawnAnimId){
            animation.setAnimation(flyAnimId, false, -1);
        }else if(animId == actionAnimId || animId == actionFastAnimId){
            // When an action ends the next flower is fetched and flight resumes, fast if the
            // cooldown is still running.
            flowerBone = farm.nextFlowerBone();
            if(cooldownTimer.isActive()){
                animation.setAnimation(flyFastAnimId, false, -1);
            }else{
                animation.setAnimation(flyAnimId, false, -1);
            }
        }
    }
    @Override
    public void onLateUpdate(float targetY) {
        this.targetY = targetY;
    }

    @Override
    public void onEarlyUpdate(float targetX) {
        this.targetX = targetX;
    }
    public void dropHoney()
    {
        stage.spawnProduct(position.x, position.y, Product.productType.honey);
    }
    @Override
    public void update()
    {
        super.update();
        // Movement happens only in the fly animations, so the bee stays put during spawn and
        // action animations.
        if(animation.currentAnimation == flyAnimId || animation.currentAnimation == flyFastAnimId) {
            flowerPosition.x = flowerBone.getWorldX();
            // Off screen the flower's Y is replaced by the bee's own and the Y step below is
            // skipped, so it moves only horizontally.
            if (farm.onScreen) {
                flowerPosition.y = flowerBone.getWorldY();
            } else {
                flowerPosition.y = position.y;
            }
            if (plantVisits >= 2) {
                flowerPosition.x = targetX;
                // Within 5 units of targetX, honey is dropped and the stage notified, then the
                // visit count resets to start a new round of flowers.
                if (Math.abs(position.x - targetX) < 5) {
                    if(!takeHoney){
                        takeHoney = true;
                        dropHoney();
                        stage.onAgentSpawned(this);
                    }
                    plantVisits = 0;
                }
            }else{

                // Coming within 2 units of the flower counts a visit and starts the one-shot
                // action, whose completion picks the next flower.
                if (Utility.distance(position, flowerPosition) < 2) {
                    plantVisits++;
                    animation.setAnimation(actionAnimId, false, 1);
                }
            }
            Point direction = Utility.getUnitVector(position, flowerPosition);
            float vx = direction.x * speedMultiplier;
            float vy = direction.y * speedMultiplier;
            position.x += vx * GameGDX.instance.getFrameScale();
            if (stage.onScreen) {
                position.y += vy * GameGDX.instance.getFrameScale();
            }
            takeHoney = false;
            facingDirection = (int) Math.signum(direction.x);
        }

        // When the cooldown ends the doubled speed is halved; a running fast action is left to
        // finish, and its completion then selects normal flight.
        if(cooldownTimer.update()){
            cooldownTimer.stop();
            if(animation.currentAnimation!=actionFastAnimId){
                animation.setAnimation(flyAnimId, false, -1);
            }
            speedMultiplier /= 2f;
        }



    }
}
