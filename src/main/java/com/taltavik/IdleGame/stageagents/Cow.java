/*
 * Runs one cow that rides on a Spine bone: each update copies the bone's world position and
 * derives facing from the sign of its negated x scale. When delayTimer reports completion, the cow
 * spawns milk at its position, notifies the stage and plays the action clip. A touch inside the
 * collision box starts cooldownTimer. While the cooldown runs, the current clip is swapped for its
 * fast counterpart and the milk timer runs at double rate. When the cooldown ends, the slow clip
 * is restored. When a clip completes, the next idle clip is drawn from a pool.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class Cow extends StageAgent {

    /**
     * Each slow clip (idle, idle1, action) has a fast counterpart; the code maps between the pairs
     * by comparing these ids with animation.currentAnimation.
     */
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int idle1AnimId = PlatformService.stringToId("idle1");
    public static final int idleFastAnimId = PlatformService.stringToId("idleFast");
    public static final int idle1FastAnimId = PlatformService.stringToId("idle1Fast");
    public static final int actionAnimId = PlatformService.stringToId("action");
    public static final int actionFastAnimId = PlatformService.stringToId("actionFast");
    public Bone sourceBone;
    /**
     * Each pool holds the two idle variants of one speed; acquire supplies the next idle clip when
     * a clip completes.
     */
    public NumberPool idlePool;
    public NumberPool fastPool;


    /**
     * Assets are loaded before the SkeletonAnimation is built because it reads
     * cowSkeletonResources, and collision needs the skeleton that animation creates.
     */
    public Cow(int id, StageAbstract stage, Bone bone) {
        super(id, stage);
        BitmapCacher.loadCowAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.cowSkeletonResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        idlePool = new NumberPool(new Integer[]{idleAnimId, idle1AnimId});
        fastPool = new NumberPool(new Integer[]{idleFastAnimId, idle1FastAnimId});
        animation.setAnimation((Integer) idlePool.acquire(), false, 1);
        cycleLength = 600;
        // With cycleLength 600 the timer duration is 600 / 60 = 10.
        delayTimer = new Timer(cycleLength / 60.0f);
        sourceBone = bone;
        // Position is seeded from the bone so the cow spawns where the bone is before the first
        // update.
        position.x = sourceBone.getWorldX();
        position.y = sourceBone.getWorldY();
        delayTimer.start();
    }

    @Override
    public void onStart() {
        super.applyUpgrade();
    }

    @Override
    public boolean onTouch(float touchX, float touchY) {
        // The bounds are strict, so a touch exactly on an edge misses; the comparisons assume top
        // is below bottom in value.
        if (touchX > collision.getLeft() && touchX < collision.getRight() && touchY > collision.getTop() && touchY < collision.getBottom()) {
            stage.onStageOpened();
            // The fast clip is swapped in only when no cooldown is running; further taps during a
            // cooldown just restart the timer at the next line.
            if(!cooldownTimer.isActive()){
                int currentId = animation.currentAnimation;
                if (currentId == idleAnimId) {
                    // Only the three slow clips are mapped, so a fast clip that is already playing
                    // stays as it is.
                    playAnimKeepingSpeed(idleFastAnimId, 1);
                } else if (currentId == idle1AnimId) {
                    playAnimKeepingSpeed(idle1FastAnimId, 1);
                } else if (currentId == actionAnimId) {
                    playAnimKeepingSpeed(actionFastAnimId, 1);
                }

            }
            cooldownTimer.start();
            return true;
        }
        return false;
    }


    @Override
    public void animationStateComplete(int animID) {
        super.animationStateComplete(animID);
        // After a slow clip, another idle loops. After a fast clip, a looping fast idle plays if
        // the cooldown is still on; otherwise a non-looping slow idle plays.
        if (animID == idleAnimId || animID == idle1AnimId || animID == actionAnimId) {
            animation.setAnimation((Integer) idlePool.acquire(), true, 1);
        } else if (animID == idleFastAnimId || animID == idle1FastAnimId || animID == actionFastAnimId) {
            if (cooldownTimer.isActive()) {
                animation.setAnimation((Integer) fastPool.acquire(), true, 1);
            } else {
                animation.setAnimation((Integer) idlePool.acquire(), false, 1);
            }

        }
    }

    /**
     * Empty, but onStart calls super.applyUpgrade directly, so the base behaviour still runs once
     * at start.
     */
    @Override
    public void applyUpgrade() {

    }

    public void dropMilk() {
        stage.spawnProduct(position.x, position.y, Product.productType.milk_cow);
    }

    /**
     * Switches clips while keeping real-time length. Example: the old end time is 2 with scale 1
     * and the new end time is 1; the scale becomes 1 * (1 / 2) = 0.5, so the new clip also takes
     * 2.
     */
    public void playAnimKeepingSpeed(int animId, int trackId){
        float oldTime = animation.spineSkeleton.getTrackEndTime();
        float oldScale = animation.spineSkeleton.getTimeScale();
        animation.setAnimation(animId, false, trackId);
        float newTime = animation.spineSkeleton.getTrackEndTime();
        animation.spineSkeleton.setTimeScale(oldScale *(newTime/oldTime));
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        position.x = sourceBone.getWorldX();
        position.y = sourceBone.getWorldY();
        super.update();
        // Advancing by 2 per call halves the wait during cooldown, so with the duration 10 the
        // next milk comes after about 5.
        if (delayTimer.update(cooldownTimer.isActive() ? 2 : 1)) {
            dropMilk();
            stage.onAgentSpawned(this);
            if (cooldownTimer.isActive()) {
                // Non-looping, so its completion in animationStateComplete hands back to an idle
                // clip.
                animation.setAnimation(actionFastAnimId, false, 1);
            } else {
                animation.setAnimation(actionAnimId, false, 1);
            }
        }
        // The timer is stopped explicitly after it fires. The fast clip is traded back for its
        // slow twin at matching timing.
        if (cooldownTimer.update()) {
            cooldownTimer.stop();
            int currentId = animation.currentAnimation;
            if (currentId == idleFastAnimId) {
                playAnimKeepingSpeed(idleAnimId, 1);
            } else if (currentId == idle1FastAnimId) {
                playAnimKeepingSpeed(idle1AnimId, 1);
            } else if (currentId == actionFastAnimId) {
                playAnimKeepingSpeed(actionAnimId, 1);
            }
        }
        // Math.signum returns 0 when sourceBone.getScaleX() is 0, leaving facingDirection at 0.
        facingDirection = (int) Math.signum(-sourceBone.getScaleX());
    }
}
