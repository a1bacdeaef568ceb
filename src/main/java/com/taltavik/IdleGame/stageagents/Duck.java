/*
 * Moves a duck back and forth between a left and a right point on a DuckStage grid. When it is
 * within one frame's travel of its target, it plays the action clip and starts delayTimer. When
 * the timer fires, the target flips to the other point; a duck that is facing left at that moment
 * drops an egg once and notifies the stage. A touch doubles speed and switches to fast clips for
 * the cooldown; when the cooldown ends, both are reversed. Swim or walk clips are chosen by which
 * side of the pond bone the duck is on.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.DuckStage;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class Duck extends StageAgent {

    public Point rightPoint;
    public Point leftPoint;
    public Point targetPoint;
    public float speed = 1;
    public static final int spawnAnimId = PlatformService.stringToId("spawn");
    public static final int walkAnimId = PlatformService.stringToId("walk");
    public static final int runAnimId = PlatformService.stringToId("run");
    public static final int actionAnimId = PlatformService.stringToId("action");
    public static final int actionFastAnimId = PlatformService.stringToId("actionFast");
    public static final int swimAnimId = PlatformService.stringToId("swim");
    public static final int swimFastAnimId = PlatformService.stringToId("swimFast");
    /**
     * Static, so all ducks share it; the first Duck builds it from its own stage's maxAgents and
     * grid height.
     */
    public static NumberPool spawnOffsetPool;
    /**
     * Action clip duration divided by fast action duration, used as the rate of delayTimer during
     * cooldown so the pause shrinks to match the fast clip.
     */
    public final float speedRatio;
    /**
     * Set when an egg drops and cleared whenever a moving clip plays, so each pause at the left
     * end yields at most one egg.
     */
    public boolean eggDropped = false;
    public DuckStage duckStage;
    public Bone exitBone;

    private boolean isFacingRight() {
        return facingDirection == 1;
    }

    private boolean isFacingLeft() {
        return facingDirection == -1;
    }

    /**
     * Example: speed 1 and frame scale 1 means the duck counts as arrived when it is less than 1
     * unit away.
     */
    private boolean isNearTarget() {
        return Utility.distance(position, targetPoint) < speed * GameGDX.instance.getFrameScale();
    }


    /**
     * stageRef must be a DuckStage; the cast below throws ClassCastException otherwise.
     */
    public Duck(int id, StageAbstract stageRef) {
        super(id, stageRef);
        BitmapCacher.loadDuckAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.duckSkeletonResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnAnimId, false, 1);

        stage = stageRef;

        duckStage = ((DuckStage) stage);
        float gridHeight = duckStage.getGridHeight();
        float gridWidth = duckStage.getGridWidth();

        if (Duck.spawnOffsetPool == null) {
            // Setting the Duck Spawn Offset
            Float[][] dataTable = new Float[stageRef.maxAgents][2];
            for (int i = 0; i < stageRef.maxAgents; i++) {
                // Example: gridHeight 150 gives row 2 = (150 / 15 * 2, 150 * 0.5 / 15 * 2) = (20,
                // 10).
                dataTable[i][0] = gridHeight / 15f * (float) i;
                dataTable[i][1] = gridHeight * 0.5f / 15f * (float) i;
            }
            Duck.spawnOffsetPool = new NumberPool(dataTable);
        }
        // Uses cycleLength as set by the base constructor. Example: farm width 300, cycleLength
        // 600, gives speed 1.
        speed = duckStage.getFarmWidth() / (cycleLength / 2f);


        // offset[0] shifts the start point and right point, offset[1] the left point. Example:
        // center y 300, gridHeight 150, offset (20, 10) gives start y 300 - 75 + 20 = 245 and left
        // y 300 - 37.5 + 10 = 272.5.
        Float[] offset = (Float[]) Duck.spawnOffsetPool.acquire();
        Point center = duckStage.getCenterPoint();
        yOffset = offset[0];

        position.x = center.x;
        position.y = center.y - gridHeight / 2f + yOffset;
        float centerY = center.y - gridHeight * 0.5f / 2f + offset[1];
        rightPoint = new Point(center.x + gridWidth / 2, position.y);
        leftPoint = new Point(center.x - gridWidth / 2, centerY);
        targetPoint = new Point();
        targetPoint.x = rightPoint.x;
        targetPoint.y = rightPoint.y;

        animation.update();
        collision.update();

        exitBone = duckStage.pondBone;

        float d1 = animation.spineSkeleton.getAnimationDuration(actionAnimId);
        float d2 = animation.spineSkeleton.getAnimationDuration(actionFastAnimId);
        // A duration of -1 is only reported through GameError; construction continues.
        if (d1 == -1 || d2 == -1) {

            GameError.report("Duration Cannot be -1");
        }
        speedRatio = d1 / d2;
        // The pause at each end of the path lasts one action clip.
        delayTimer = new Timer(d1);

    }

    /**
     * This runs on every update while the duck is near the target, so the timer is started only
     * when idle to avoid restarting it each frame.
     */
    private void playActionAnim() {
        if (cooldownTimer.isActive()) {
            animation.setAnimation(actionFastAnimId, false, 1);
        } else {
            animation.setAnimation(actionAnimId, false, 1);
        }
        if (!delayTimer.isActive()) {
            delayTimer.start();
        }
    }

    /**
     * Shifts the path points together with the position so the route keeps its shape.
     */
    @Override
    public void offsetY(float y) {
        position.y += y;
        rightPoint.y += y;
        leftPoint.y += y;
        targetPoint.y += y;
    }

    @Override
    public boolean onTouch(float touchX, float touchY) {
        if (touchX > collision.getLeft() && touchX < collision.getRight() && touchY > collision.getTop() && touchY < collision.getBottom()) {
            // An action clip in progress is swapped for its fast version at matching timing; any
            // other clip except actionFast becomes the run clip.
            if (animation.currentAnimation != actionFastAnimId) {
                if (animation.currentAnimation == actionAnimId) {
                    playAnimKeepingSpeed(actionFastAnimId, 1);
                } else {
                    animation.setAnimation(runAnimId, false, -1);
                }
            }
            // Doubling only when no cooldown is running keeps repeated taps from compounding; the
            // halving at cooldown end restores it, for example 1 to 2 and back to 1.
            if (!cooldownTimer.isActive()) {
                speed *= 2;
            }
            cooldownTimer.start();
            stage.onStageOpened();
            return true;
        }
        return false;
    }

    @Override
    public void animationStateComplete(int animID) {
        super.animationStateComplete(animID);
        // The spawn clip hands over to a moving clip chosen from the duck's position.
        if (animID == spawnAnimId) {
            updateDirectionAnim();
        }

    }

    public void dropEgg() {

        stage.spawnProduct(position.x, position.y, Product.productType.egg_hen);
    }

    /**
     * Same timing-preserving swap as in Cow: time scale is multiplied by new end time / old end
     * time.
     */
    public void playAnimKeepingSpeed(int animId, int trackId) {
        float oldTime = animation.spineSkeleton.getTrackEndTime();
        float oldScale = animation.spineSkeleton.getTimeScale();
        animation.setAnimation(animId, false, trackId);
        float newTime = animation.spineSkeleton.getTrackEndTime();
        animation.spineSkeleton.setTimeScale(oldScale * (newTime / oldTime));
    }

    /**
     * Uses track -1, unlike the action clips on track 1.
     */
    public final void updateDirectionAnim() {
        // Past exitBone.getWorldX() the duck swims; otherwise it walks or runs. The fast variant is used
        // during the cooldown.
        if (position.x > exitBone.getWorldX()) {
            if (cooldownTimer.isActive()) {
                playAnimKeepingSpeed(swimFastAnimId, -1);
            } else {
                playAnimKeepingSpeed(swimAnimId, -1);
            }
        } else {
            if (cooldownTimer.isActive()) {
                playAnimKeepingSpeed(runAnimId, -1);
            } else {
                playAnimKeepingSpeed(walkAnimId, -1);
            }
        }
    }

    @Override
    public void update() {
        super.update();
        if (isNearTarget()) {
            playActionAnim();
        }
        // Movement happens only while a moving clip plays, so the action pause holds the duck
        // still. Example: direction (1, 0), speed 2 and deltaTime 0.5 moves x by 1.
        if (animation.currentAnimation == walkAnimId || animation.currentAnimation == runAnimId || animation.currentAnimation == swimAnimId || animation.currentAnimation == swimFastAnimId) {
            eggDropped = false;
            Point direction = Utility.getUnitVector(position, targetPoint);
            float velD = direction.y * speed;
            float velR = direction.x * speed;
            position.x += velR * deltaTime;
            position.y += velD * deltaTime;
            // Facing becomes 0 on a purely vertical direction, and then neither branch at the
            // delay step matches.
            facingDirection = (int) Math.signum(direction.x);
            updateDirectionAnim();
        }
        // Undoes the touch boost: halves speed and moves run and actionFast back to their slow
        // clips.
        if (cooldownTimer.update()) {
            cooldownTimer.stop();
            speed /= 2f;
            if (animation.currentAnimation == runAnimId) {
                playAnimKeepingSpeed(walkAnimId, -1);
            } else if (animation.currentAnimation == actionFastAnimId) {
                playAnimKeepingSpeed(actionAnimId, 1);
            }

        }
        // Example: action 2 and actionFast 1 give a ratio of 2, so during cooldown the pause ends
        // after half the time.
        if (delayTimer.update(cooldownTimer.isActive() ? speedRatio : 1)) {
            delayTimer.stop();
            // Facing right means the right end was reached, so the duck heads left; facing left
            // means it is at the left end, where it heads right and drops its one egg.
            if (isFacingRight()) {
                targetPoint.x = leftPoint.x;
                targetPoint.y = leftPoint.y;
            } else if (isFacingLeft()) {
                targetPoint.x = rightPoint.x;
                targetPoint.y = rightPoint.y;
                if (!eggDropped) {
                    eggDropped = true;
                    dropEgg();
                    stage.onAgentSpawned(this);
                }
            }
            // Facing is recomputed toward the new target before updateDirectionAnim chooses the
            // clip.
            facingDirection = (int) Math.signum(Utility.getUnitVector(position, targetPoint).x);
            updateDirectionAnim();
        }
    }

}
