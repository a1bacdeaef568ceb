/*
 * Drives one worker that stands on a stage bone and produces income in fixed cycles. After a
 * random start delay it runs a cycle timer of cycleLength/60. Each completion calls
 * stage.onAgentSpawned and plays its action animation before returning to idle. The owning
 * conveyor sets isSpeedBoosted, which doubles the timer's progress.
 */
package com.taltavik.IdleGame.stage.factory;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;

public class FactoryWorker extends StageAgent {
    public int idleAnimation;
    public int actionAnimation;
    public Bone anchorBone;
    public boolean isSpeedBoosted;
    /**
     * Random start delay; when it expires the work cycle timer starts.
     */
    public Timer delayTimer2;

    public FactoryWorker(int index, StageAbstract stage, Bone anchorBone) {
        super(index, stage);
        idleAnimation =PlatformService.stringToId("idle");
        actionAnimation =PlatformService.stringToId("action");

        BitmapCacher.loadFactoryWorker();
        animation = new SkeletonAnimation(this, BitmapCacher.factoryWorkerResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(idleAnimation, false, 1);
        // With 600 the cycle timer is 10 long, and Factory.onAgentSpawned scales income by the
        // same 600/60.
        cycleLength = 600;
        delayTimer = new Timer(cycleLength / 60f);
        this.anchorBone = anchorBone;

        position.x = anchorBone.getWorldX();
        position.y = anchorBone.getWorldY();

        // Each worker waits its own random delay before its first cycle, so workers added together
        // don't finish together.
        delayTimer2 = new Timer(PlatformService.randomInt(3, 5));
        delayTimer2.start();
        // Replaces the plain "action" id set above with a randomly numbered action animation for
        // this worker.
        actionAnimation =PlatformService.stringToId("action" + (PlatformService.randomInt(0, 16) + 1));

    }

    @Override
    public void onStart() {
        super.applyUpgrade();
    }

    @Override
    public void spawn(boolean applyImmediately) {
        onCreate();

        // Without the tutorial and with applyImmediately set, the worker appears at once;
        // otherwise a spawn effect plays and the stage is asked to save this single agent.
        if (applyImmediately && !tutorialActive) {
            onSpawned();
        } else {
            spawnVfx = VFX.createVFX(PlatformService.stringToId("spawn"), position.x, position.y, 1, 0.5f, this);
            stage.checkSingleAgentSave();
        }
    }

    @Override
    public boolean onTouch(float x, float y) {
        // Strict bounds with top below bottom mean y grows downward; a hit calls onStageOpened,
        // which Factory leaves empty.
        if (x > collision.getLeft() && x < collision.getRight() && y > collision.getTop() && y < collision.getBottom()) {
            stage.onStageOpened();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        // The coin bone is where Factory.handleTouch places floating text and the coin emitter.
        coinBone =animation.spineSkeleton.skeleton.findBone("coin");
    }

    @Override
    public void update() {
        // Follows the anchor bone every frame, since the stage skeleton can move.
        super.update();

        if (delayTimer2.update()) {
            delayTimer2.stop();
            delayTimer.start();
        }
        position.x = anchorBone.getWorldX();
        position.y = anchorBone.getWorldY();

        // A boosted step counts 2, so a 10-long cycle finishes in half the time.
        if (delayTimer.update(isSpeedBoosted ? 2 : 1)) {
            onWorkDone();
            stage.onAgentSpawned(this);
            animation.setAnimation(actionAnimation, false, 1);
        }
        // Faces opposite to the bone's x scale sign: scale -1 gives 1, and scale 0 gives 0.
        facingDirection = (int) Math.signum(-anchorBone.getScaleX());
    }

    @Override
    public void animationStateComplete(int animationId) {
        super.animationStateComplete(animationId);
        // A finished non-looping idle turns into a looping idle, and a finished action returns to
        // idle, which then loops the same way.
        if (animationId == idleAnimation) {
            animation.setAnimation(idleAnimation, true, 1);
        } else if (animationId == actionAnimation) {
            animation.setAnimation(idleAnimation, false, 1);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    public void onWorkDone() {

    }


}
