/*
 * A Chicken variant whose skeleton depends on the mining stage's crystal level and whose animation
 * names depend on walking direction. Rightward uses walk, run and action; leftward uses walkLeft,
 * runLeft and deposit. It drops the stage's own product type.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.Mining.MiningStage;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class Miner extends Chicken {

    public Miner(int index, StageAbstract stage) {
        super(index, stage);
    }

    @Override
    public void onSpawned() {
        // Values below 10 send the miner right, and the rest send it left.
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
        // Called here so the animation ids match the new direction before the walk animation is
        // set.
        onTargetReached();
        animation.setAnimation(walkAnimId, false, -1);
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }

    @Override
    public void loadAnimation() {
        // Casts stage to MiningStage, so a miner can only be built on a mining stage.
        animation = new SkeletonAnimation(this, BitmapCacher.getMiner(((MiningStage) stage).crystalLevel));
    }

    @Override
    public void onTargetReached() {
        if (facingDirection == 1) {
            walkAnimId = PlatformService.stringToId("walk");
            runAnimId = PlatformService.stringToId("run");
            actionAnimId = PlatformService.stringToId("action");
            actionFastAnimId = PlatformService.stringToId("actionFast");
        } else if (facingDirection == -1) {
            walkAnimId = PlatformService.stringToId("walkLeft");
            runAnimId = PlatformService.stringToId("runLeft");
            actionAnimId = PlatformService.stringToId("deposit");
            actionFastAnimId = PlatformService.stringToId("depositFast");
        }
        // The production delay equals the length of the chosen action animation, so it changes
        // with direction; a facingDirection of 0 keeps the previous ids.
        delayTimer.setDuration(animation.spineSkeleton.getAnimationDuration(actionAnimId));
    }
}
