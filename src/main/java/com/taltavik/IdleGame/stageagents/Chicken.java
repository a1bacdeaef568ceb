/*
 * Walks an agent back and forth between a right and a left target on a ChickenFarm, pausing for an
 * action animation at each end and dropping a product each time it turns back from the left end.
 * The constructor calls loadAnimation and loadAnimationIds early, so subclasses change skeleton,
 * animation names and dropProduct without touching the walk. In update, velocity moves it,
 * isPastTarget triggers startAction, and delayTimer's expiry reverses the target. A tap multiplies
 * speed by slowFactor for the cooldown and swaps in run or fast-action animations; off screen,
 * movement stops and eggTimer drops products instead.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class Chicken extends StageAgent
{
    public ChickenFarm farm;
    public Point rightTarget, leftTarget, targetPoint, direction;
    public int
            idleAnimId = PlatformService.stringToId("idle")
            ,spawnAnimId = PlatformService.stringToId("spawn")
            ,walkAnimId = PlatformService.stringToId("walk")
            ,runAnimId = PlatformService.stringToId("run")
            ,actionAnimId = PlatformService.stringToId("action")
            ,actionFastAnimId = PlatformService.stringToId("actionFast");
    /**
     * Set by update to a point a quarter of the collision width ahead of position in the facing
     * direction, which isPastTarget compares with the target's X.
     */
    public Point
            previousPosition;
    public NumberPool offsetPool;
    public float speed = 1;
    /**
     * Action duration over fast-action duration, used as delayTimer's step factor while the
     * cooldown runs.
     */
    public final float durationRatio;
    public boolean eggDropped = false;
    public float slowFactor = 2;
    public Slot arrowSlot;
    public Attachment arrowAttachment;
    public Timer eggTimer;

    public Chicken(int stageNumber, StageAbstract stage)
    {
        super(stageNumber, stage);
        this.stage = stage;
        this.farm = (ChickenFarm) stage;
        // Both hooks must run before the collision and spawn animation below, since those need the
        // skeleton and the animation ids.
        loadAnimation();
        loadAnimationIds();
        this.collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnAnimId, false, 1);
        float farmHeight = farm.getGridHeight(), farmWidth = farm.getGridWidth();
        if (offsetPool == null) {
            // With a grid height of 100 and maxAgents of 5 the rows get offset pairs (0,0),
            // (20,10), (40,20), (60,30), (80,40).
            Float offsets[][] = new Float[stage.maxAgents][2];
            float spacing1 = farmHeight / stage.maxAgents;
            float spacing2 = farmHeight * 0.5f / stage.maxAgents;

            for (int i = 0; i < stage.maxAgents; i++) {
                offsets[i][0] = spacing1 * i;
                offsets[i][1] = spacing2 * i;
            }
            offsetPool = new NumberPool(offsets);
        }

        speed = farm.getFarmWidth() / ((cycleLength / 2f));
        Float[] xPool = (Float[]) offsetPool.acquire();
        Point farmCenterPoint = farm.getCenterPoint();
        yOffset = xPool[0];

        // Start X is random between a third of the width left of centre and a fifth right of it.
        position.x = PlatformService.randomFloat((farmCenterPoint.x - farmWidth / 3f), (farmCenterPoint.x + farmWidth / 5f) );

        // Y starts at the grid edge at centre minus half the height, plus the row offset and a
        // random 20 either way.
        position.y = (farmCenterPoint.y - farmHeight / 2f) + yOffset + PlatformService.randomFloat(-20,20);
        // This local yOffset, apart from the field, places the left target at centre minus a
        // quarter height plus the second offset; the right target keeps the start Y, so the walk
        // runs on a slant.
        float yOffset = (farmCenterPoint.y - farmHeight * 0.5f / 2f) + xPool[1];

        rightTarget = new Point(farmCenterPoint.x + farmWidth / 2f, position.y);
        // The left target lies 20 beyond the grid's left edge.
        leftTarget = new Point(farmCenterPoint.x + -farmWidth / 2f - 20, yOffset);
        targetPoint = new Point();
        targetPoint.x = rightTarget.x;
        targetPoint.y = rightTarget.y;

        updateVelocity();
        animation.update();
        collision.update();
        previousPosition = new Point(position.x, position.y);

        arrowSlot =animation.spineSkeleton.skeleton.findSlot("arrow");
        arrowAttachment = animation.spineSkeleton.skeleton.getAttachment("arrow", "arrow");

        float idleDuration = animation.spineSkeleton.getAnimationDuration(actionAnimId);
        float fastIdleDuration = animation.spineSkeleton.getAnimationDuration(actionFastAnimId);
        if(idleDuration==-1 || fastIdleDuration==-1){
            GameError.report("Duration Cannot be -1");
        }
        // Durations of 2 and 1 give a ratio of 2.
        durationRatio= idleDuration / fastIdleDuration;
        this.delayTimer = new Timer(idleDuration);
        // The pool served only this constructor's single acquire, so it is disposed and cleared
        // here.
        offsetPool.dispose();offsetPool=null;
        eggTimer = new Timer(1);
    }
    /**
     * All targets shift with the position so the path keeps its shape relative to the agent.
     */
    @Override
    public void offsetY(float offset) {
        position.y+=offset;
        rightTarget.y+=offset;
        leftTarget.y+=offset;
        targetPoint.y+=offset;
    }

    @Override
    public boolean onTouch(float x, float y) {
        if (x > this.collision.getLeft() && x < this.collision.getRight() && y > this.collision.getTop() && y < this.collision.getBottom()) {
            // During the tutorial a tap on an idle chicken only starts the walk and dismisses the
            // prompt; the boost waits for a later tap.
            if(tutorialActive){
                if(animation.currentAnimation==idleAnimId){
                    animation.setAnimation(walkAnimId, false, -1);
                    TutorialManager.getInstance().dismiss();
                    return true;
                }
            }
            if(tutorialEnabled){
                tutorialEnabled =false;
                tutorialActive=false;
                TutorialManager.getInstance().reset();
            }
            // An ongoing fast action is left alone; a normal action switches to fast keeping its
            // progress, anything else to the run loop.
            if (animation.currentAnimation != actionFastAnimId) {
                if (animation.currentAnimation == actionAnimId) {
                    playAnimationKeepingTime( actionFastAnimId,1);
                } else {
                    animation.setAnimation(runAnimId, false, -1);
                }
            }
            // Speed is scaled only when no cooldown runs, so repeated taps extend the boost
            // without compounding it.
            if (!cooldownTimer.isActive()) {
                speed *= slowFactor;
                updateVelocity();
            }
            cooldownTimer.start();
            stage.onStageOpened();
            return true;
        }
        return false;
    }

    @Override
    public void animationStateComplete(int animId) {
        super.animationStateComplete(animId);
        if (animId == spawnAnimId) {
            // The idle pose and tutorial prompt appear only while the tutorial is active and not
            // yet stored as shown; otherwise walking begins.
            if(tutorialActive && !GameStorageManager.tutorialShown) {
                animation.setAnimation(idleAnimId, false, -1);
                TutorialManager.getInstance().playIdle();
                return;
            }
            animation.setAnimation(walkAnimId, false, -1);
        }
    }
    public void loadAnimationIds(){

    }

    @Override
    public void onSpawned() {
        if(!tutorialActive) {
            animation.setAnimation(walkAnimId, false, -1);
        }
        if (PlatformService.randomInt(0, 20) < 10) {
            targetPoint.x = rightTarget.x;
            targetPoint.y = rightTarget.y;
            facingDirection = 1;
        } else {
            targetPoint.x = leftTarget.x;
            targetPoint.y = leftTarget.y;
            facingDirection = -1;
        }
        updateVelocity();
    }

    public void updateVelocity() {
        direction = Utility.getUnitVector(position, targetPoint);
        if (velocity == null) {
            velocity = new Point(direction.x * speed, direction.y * speed);
        }
        velocity.x = direction.x * speed;
        velocity.y = direction.y * speed;
    }

    public final boolean isFacingRight() {
        return facingDirection == 1;
    }

    public final boolean isFacingLeft() {
        return facingDirection == -1;
    }

    public final boolean isPastTarget() {
        if (facingDirection == 1)
            return previousPosition.x > targetPoint.x;
        return previousPosition.x < targetPoint.x;
    }

    public void onTargetReached() {
    }

    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.egg_hen);
    }

    public void resumeWalk()
    {
        playAnimationKeepingTime(walkAnimId, -1);
    }

    @Override
    public void update()
    {
        // Off screen the agent neither moves nor animates: eggTimer runs for cycleLength / 60 plus
        // up to 0.5 either way, 9.5 to 10.5 for 600, then drops one product and stops, to restart
        // next frame.
        if(!stage.onScreen)
        {
            if (!eggTimer.isActive()) {
                this.eggTimer.setDuration(cycleLength / 60f + PlatformService.randomFloat(-0.5f, 0.5f));
                eggTimer.start();
            }
            if(eggTimer.update())
            {
                dropProduct();
                stage.onAgentSpawned(this);
                eggTimer.stop();
                return;
            }
            return;
        }


        super.update();
        // isPastTarget stays true through the pause, so startAction runs every frame there and
        // starts the action and timer only when they are not already running.
        if (isPastTarget()) {
            startAction();
        }

        if (animation.currentAnimation == walkAnimId || animation.currentAnimation == runAnimId) {
            // Walking clears eggDropped so the next left-end turn can drop again.
            eggDropped = false;
            position.x += velocity.x * deltaTime;
            position.y += velocity.y * deltaTime;
            facingDirection = (int) Math.signum(direction.x);
            previousPosition.x = position.x + collision.getWidth() / 4 * facingDirection;
        }

        // When the cooldown ends the tap boost is undone and run or fast-action animations return
        // to their normal versions at the same progress.
        if (cooldownTimer.update()) {
            cooldownTimer.stop();
            speed /= slowFactor;
            updateVelocity();
            if (animation.currentAnimation == runAnimId)
                playAnimationKeepingTime( walkAnimId,-1);
            else if (animation.currentAnimation == actionFastAnimId)
                playAnimationKeepingTime(actionAnimId, 1);
        }

        // During the cooldown the pause timer steps by durationRatio instead of 1, so the pause
        // follows the fast action's length.
        if (delayTimer.update(cooldownTimer.isActive() ? durationRatio : 1)) {
            delayTimer.stop();
            if (isFacingRight()) {
                targetPoint.x = leftTarget.x;
                targetPoint.y = leftTarget.y;
            } else {
                // Only turning back from the left end drops a product; a facingDirection of 0
                // changes no target.
                if (isFacingLeft()) {
                    targetPoint.x = rightTarget.x;
                    targetPoint.y = rightTarget.y;
                    if (!eggDropped) {
                        eggDropped = true;
                        dropProduct();
                        this.stage.onAgentSpawned(this);
                    }
                }
            }
            updateVelocity();
            facingDirection = (int) Math.signum(direction.x);
            onTargetReached();
            if (cooldownTimer.isActive())
                animation.setAnimation(runAnimId, true, -1);
            else
            animation.setAnimation(walkAnimId, true, -1);
        }
    }

    public void startAction() {
        if (animation.currentAnimation != actionAnimId && animation.currentAnimation != actionFastAnimId)
        {
            if (cooldownTimer.isActive())
                animation.setAnimation(actionFastAnimId, false, 1);
            else
                animation.setAnimation(actionAnimId, false, 1);
        }
        if (!delayTimer.isActive())
        {
            delayTimer.start();
        }
    }
    public void loadAnimation()
    {
        BitmapCacher.loadChickenSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.chickenSkeleton);
    }

    /**
     * Scales the track time by new over old end time so the same fraction of progress carries
     * over; 0.6 into a 1.2 track becomes 0.3 on a 0.6 track.
     */
    public void playAnimationKeepingTime(int animId, int loopCount) {
        float ratio=1,initialDuration = animation.spineSkeleton.getTrackEndTime();
        float time = animation.spineSkeleton.getTrackTime();
        animation.setAnimation(animId,false,loopCount);
        float finalDuration = animation.spineSkeleton.getTrackEndTime();
        ratio =finalDuration/initialDuration;
        animation.spineSkeleton.setTrackTime(time * ratio);
    }

}
