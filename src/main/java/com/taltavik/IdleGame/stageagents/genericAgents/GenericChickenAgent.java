/*
 * Chicken that walks back and forth between a right-hand homePoint and a leftPoint beyond the
 * farm's left edge, pausing at each end for an action animation. Once its leading-edge probe
 * passes the target, update starts the action and delayTimer. When that timer ends, the chicken
 * turns toward the other end; an action finished while facing left also produces one egg and
 * notifies the stage. A tap starts cooldownTimer, which multiplies speed by speedBoost and
 * switches to the run and fast-action animations. delayTimer runs faster by durationRatio during
 * the cooldown, and both effects end when the cooldown expires. If the skeleton has a "deposit"
 * animation, leftward trips use their own walk, run and deposit animations.
 */
package com.taltavik.IdleGame.stageagents.genericAgents;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.genericStages.GenericChickenFarm;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class GenericChickenAgent extends StageAgent {

    public int
            idleId = PlatformService.stringToId("idle"),
            spawnId = PlatformService.stringToId("spawn"),
            walkId = PlatformService.stringToId("walk"),
            runId = PlatformService.stringToId("run"),
            actionId = PlatformService.stringToId("action"),
            actionFastId = PlatformService.stringToId("actionFast");
    /**
     * Distance per unit of deltaTime; the constructor sets it so that half of cycleLength covers
     * the stage width.
     */
    public float speed = 1f;
    /**
     * Cleared while walking and set when the egg is produced, so each stop at the left end yields
     * one egg.
     */
    public boolean eggLaid = false;
    public GenericChickenFarm farm;
    public NumberPool offsetPool;
    /**
     * lastPosition is a probe placed a quarter of the collision width ahead of the body, and
     * hasPassedTarget tests it instead of position.
     */
    public Point homePoint, leftPoint, targetPoint, lastPosition;
    public Slot arrowSlot;
    public Attachment arrowAttachment;
    /**
     * Normal action length divided by fast action length, e.g. 2 s / 1 s = 2, so delayTimer
     * finishes with the fast animation.
     */
    public final float durationRatio;
    public String label = "";
    /**
     * Applied once when a cooldown starts and removed when it ends, so repeated taps do not stack.
     */
    public float speedBoost = 2f;
    public boolean hasDepositAnimation = false;

    public GenericChickenAgent(int pID, StageAbstract gameObject) {
        super(pID, gameObject);
        stage = gameObject;
        farm = (GenericChickenFarm) stage;
        createAnimation();
        initAnimation();
        this.collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnId, false, 1);
        float farmHeight = farm.getGridHeight();
        float farmWidth = farm.getGridWidth();
        // Builds one pair of vertical offsets per agent slot, e.g. height 300 and maxAgents 3 give
        // [0,0], [100,50] and [200,100].
        if (offsetPool == null) {
            // One pair of vertical offsets per agent slot
            Float[][] allOffsets = new Float[stage.maxAgents][2];
            for (int i = 0; i < stage.maxAgents; i++) {
                allOffsets[i][0] = (farmHeight / stage.maxAgents) * i;
                allOffsets[i][1] = (0.5f * farmHeight / stage.maxAgents) * i;
            }
            offsetPool = new NumberPool(allOffsets);
        }
        // With the default cycleLength of 600 and a stage width of 600, speed is 600 / 300 = 2.
        speed = farm.getStageWidth() /(cycleLength / 2f);
        Float[] offsets = (Float[]) offsetPool.acquire();
        Point centerPoint = farm.getCenterPoint();

        yOffset= offsets[0];
        position.x = centerPoint.x  + PlatformService.randomFloat(-20f, 20f);
        // Places the chicken at the farm's bottom edge plus its slot offset, with up to 20 units
        // of random jitter on each axis.
        position.y = centerPoint.y - (farmHeight / 2) + yOffset + PlatformService.randomFloat(-20f, 20f);

        // The left stop sits a quarter of the height above center, plus the second offset, e.g.
        // center 400, height 300 and offset 50 give 375.
        float maxWalk1 = centerPoint.y -  0.5f * farmHeight / 2 +  offsets[1];
        float maxWalk2 = farmWidth / 2;
        homePoint = new Point(centerPoint.x  + maxWalk2, position.y);
        // Twenty units past the left grid edge, while homePoint sits exactly on the right edge at
        // the spawn height.
        leftPoint = new Point(centerPoint.x  - maxWalk2 - 20, maxWalk1);
        targetPoint = new Point();
        targetPoint.x = homePoint.x;
        targetPoint.y = homePoint.y;
        animation.update();
        this.collision.update();
        lastPosition = new Point(position.x, position.y);
        arrowSlot = animation.spineSkeleton.skeleton.findSlot("arrow");
        arrowAttachment = animation.spineSkeleton.skeleton.getAttachment("arrow","arrow");
        float duration =  animation.spineSkeleton.getAnimationDuration(actionId);
        float durationFast = animation.spineSkeleton.getAnimationDuration(actionFastId);
        // GameError.report is called if either duration lookup returns -1, and the ratio is still
        // computed from those values afterwards.
        if(duration == -1 || durationFast == -1)
            GameError.report("Duration Cannot be -1");
        durationRatio = duration/durationFast;
        delayTimer = new Timer(duration);
        // The pool is disposed and set to null, so each chicken builds and uses its own pool only
        // during construction.
        offsetPool.dispose();
        offsetPool = null;
        checkDepositAnimation();
    }

    private boolean isFacingRight() {
        return facingDirection == 1;
    }

    private boolean isFacingLeft() {
        return facingDirection == -1;
    }

    private boolean hasPassedTarget(){
        // Facing right, the probe has passed once it is beyond the target's x; facing left, once
        // it is below it.
        return facingDirection == 1 ? lastPosition.x > targetPoint.x : lastPosition.x < targetPoint.x;
    }


    @Override
    public void offsetY(float deltaY) {
        position.y += deltaY;
        homePoint.y += deltaY;
        leftPoint.y += deltaY;
        targetPoint.y += deltaY;
    }

    @Override
    public void spawn(boolean firstTime){
        // Attaches to a farm slot before the base spawn, which may set the x position and pick a
        // direction in onSpawned.
        if(farm.slotEnabled)
            farm.attachEntity(this);
        super.spawn(firstTime);
    }

    @Override
    public boolean onTouch(float x, float y) {
        if (x > collision.getLeft() && x < collision.getRight()
                && y > collision.getTop() && y < collision.getBottom()) {
            // During the tutorial the first tap on an idle chicken only starts walking and
            // dismisses the tutorial, with no speed boost.
            if (tutorialActive && animation.currentAnimation == idleId) {
                animation.setAnimation(walkId, false, -1);
                TutorialManager.getInstance().dismiss();
                return true;
            }
            if (tutorialEnabled) {
                tutorialEnabled = false;
                tutorialActive = false;
                TutorialManager.getInstance().reset();
            }
            // A tap during the normal action switches to the fast action at the same relative
            // progress; a tap at other times, except during the fast action, switches to the run
            // animation.
            if (animation.currentAnimation != actionFastId) {
                if (animation.currentAnimation == actionId){
                    playScaledAnimation(actionFastId, 1);
                }
                else animation.setAnimation(runId, false, -1);
            }
            // Speed is multiplied only when no cooldown is running, but the cooldown always
            // restarts, so a later tap just extends the boost.
            if(!cooldownTimer.isActive())
                speed *= speedBoost;
            cooldownTimer.start();
            this.stage.onStageOpened();
            return true;
        }

        return false;
    }

    @Override
    public void animationStateComplete(int value) {
        // After the spawn animation a tutorial chicken idles until tapped, and any other chicken
        // starts walking.
        if (value == spawnId) {
            if (tutorialActive && !GameStorageManager.tutorialShown) {
                animation.setAnimation(idleId, false, -1);
                TutorialManager.getInstance().playIdle();
            } else
                animation.setAnimation(walkId, false, -1);
        }
    }

    @Override
    public void onSpawned() {
        super.onSpawned();
        if (!tutorialActive)
            animation.setAnimation(walkId, false, -1);
        // When randomInt(0, 20) returns below 10 the chicken heads right toward home; otherwise it
        // heads left toward leftPoint.
        if(PlatformService.randomInt(0, 20)<10) {
            targetPoint.x = homePoint.x;
            targetPoint.y = homePoint.y;
            facingDirection = 1;
        }
        else {
            targetPoint.x = leftPoint.x;
            targetPoint.y = leftPoint.y;
            facingDirection = -1;
        }
    }

    public void checkDepositAnimation(){
        if (animation.spineSkeleton.skeleton.getData().findAnimation("deposit") != null)
            hasDepositAnimation = true;
    }

    public void produceItem(){
        stage.spawnProduct(position.x, position.y, Product.productType.egg_hen);
    }

    public void startAction(){
        // Calling this again on later frames does not restart delayTimer, because the timer starts
        // only when it is inactive.
        if (cooldownTimer.isActive())
            animation.setAnimation(actionFastId, false, 1);
        else
            animation.setAnimation(actionId, false, 1);
        if(!delayTimer.isActive())
            delayTimer.start();
    }

    public void createAnimation(){
        animation = new SkeletonAnimation(this, BitmapCacher.getSkeletonResources(4));
    }

    // Switches animation while keeping the same relative progress
    public void playScaledAnimation(int id, int loop){
        float currentDuration = animation.spineSkeleton.getTrackEndTime();
        float durationLeft = animation.spineSkeleton.getTrackTime();
        animation.setAnimation(id, false, loop);
        float durationToSet = durationLeft * (animation.spineSkeleton.getTrackEndTime() / currentDuration);
        animation.spineSkeleton.setTrackTime(durationToSet);
    }

    public void initAnimation(){

    }

    public void updateActionAnimation(){
        // Uses the leftward animation set when facing left, then resizes delayTimer to the length
        // of the chosen action.
        if(hasDepositAnimation) {
            if (facingDirection == 1) {
                walkId = PlatformService.stringToId("walk");
                runId = PlatformService.stringToId("run");
                actionId = PlatformService.stringToId("action");
                actionFastId = PlatformService.stringToId("actionFast");
            } else if (facingDirection == -1) {
                walkId = PlatformService.stringToId("walkLeft");
                runId = PlatformService.stringToId("runLeft");
                actionId = PlatformService.stringToId("deposit");
                actionFastId = PlatformService.stringToId("depositFast");
            }
            delayTimer.setDuration(animation.spineSkeleton.getAnimationDuration(actionId));
        }
    }

    @Override
    public void update() {
        super.update();
        // Checked before moving, using the probe from the previous frame.
        if(hasPassedTarget())
           startAction();
        // The chicken moves only while walking or running; during an action it stays still and the
        // probe stays past the target.
        if(animation.currentAnimation == walkId || animation.currentAnimation == runId){
            eggLaid = false;
            Point directionUnitVector = Utility.getUnitVector(position, targetPoint);
            float xSpeed = directionUnitVector.x * speed;
            float ySpeed = directionUnitVector.y * speed;
            position.x += xSpeed * deltaTime;
            position.y += ySpeed * deltaTime;
            this.facingDirection = (int) Math.signum(directionUnitVector.x);
            lastPosition.x = position.x + (collision.getWidth() / 4f) * facingDirection;
            lastPosition.y = position.y;
        }
        // When the cooldown ends, speed returns to normal and the run or fast action switches back
        // to walk or action with its progress kept.
        if (cooldownTimer.update()) {
            cooldownTimer.stop();
            speed /= speedBoost;
            if(animation.currentAnimation == runId)
                playScaledAnimation(walkId, -1);
            else if(animation.currentAnimation == actionFastId)
                playScaledAnimation(actionId, 1);
        }
        // During a cooldown the timer advances by durationRatio per update, so it ends when the
        // fast action does.
        if(delayTimer.update(cooldownTimer.isActive() ? durationRatio : 1)){
            delayTimer.stop();
            // At the right end the next target is leftPoint; at the left end it is homePoint, and
            // that is where the egg is laid.
            if(isFacingRight()) {
                targetPoint.x = leftPoint.x;
                targetPoint.y = leftPoint.y;
            }

            else if(isFacingLeft()){
                targetPoint.x = homePoint.x;
                targetPoint.y = homePoint.y;
                if(!eggLaid){
                    eggLaid = true;
                    produceItem();
                    this.stage.onAgentSpawned(this);
                }
            }
            // Faces the new target before updateActionAnimation, which picks the animation set for
            // the new direction.
            this.facingDirection = (int) Math.signum(Utility.getUnitVector(position, targetPoint).x);
            updateActionAnimation();
            if (cooldownTimer.isActive()) {
                animation.setAnimation(runId, true, -1);
            } else animation.setAnimation(walkId, true, -1);
        }
    }
}
