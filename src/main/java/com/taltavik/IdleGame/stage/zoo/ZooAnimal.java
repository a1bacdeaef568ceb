/*
 * An income-producing animal shown in one of the zoo's animal slots: it plays its slot's animation
 * attached to the matching stage skeleton slot and pays out through stage.onAgentSpawned each time
 * its delay timer completes. Zoo.performUpgrade starts that timer when the animal is revealed.
 */
package com.taltavik.IdleGame.stage.zoo;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ZooAnimal extends StageAgent {

    public ZooAnimal(int animalSlot, StageAbstract stage, SkeletonResources resources) {
        super(animalSlot, stage);
        animation = new SkeletonAnimation(this, resources);
        animation.setAnimation(PlatformService.stringToId(animalSlot + ""), false, -1);
        SpineSkeleton.attachToSlot(stage.animation.spineSkeleton.skeleton.findSlot("animal" + animalSlot), this);
        // At 60 per second, 600 gives a 10 second timer, and onAgentSpawned scales income by the
        // same factor of 10.
        cycleLength = 600;
        delayTimer = new Timer(cycleLength / 60f); // Frames to second conversion
    }

    @Override
    public boolean onTouch(float touchX, float touchY) {
        return false;
    }

    public void collectIncome() {
        stage.onAgentSpawned(this);
    }

    public void restartTimer() {
        delayTimer.start();
    }

    @Override
    public void update() {

        // Animation advances only while the stage is on screen and the delay timer runs.
        if (stage.onScreen && delayTimer.isActive()) {
            animation.update();
        }

        // While the cooldown timer is active the delay timer advances by 2 per update instead of
        // 1, so payouts come twice as fast; each completion collects one payout.
        if (delayTimer.update(cooldownTimer.isActive() ? 2 : 1)) {
            collectIncome();
        }

        if (cooldownTimer.update()) {
            cooldownTimer.stop();
        }
    }
}
