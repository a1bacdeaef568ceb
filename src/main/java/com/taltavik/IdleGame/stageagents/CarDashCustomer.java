/*
 * An amusement chicken customer with a cycleLength of 420, stage3_-prefixed animations, and a
 * skeleton from getNextBoatPooled() taken without the amusement skeleton load its parent performs.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class CarDashCustomer extends AmusementChickenCustomer{
    public CarDashCustomer(int stageNumber, StageAbstract stage) {
        super(stageNumber, stage);
        // The off-screen egg timer reads cycleLength on each restart, so it runs 420 / 60 = 7 plus
        // or minus 0.5.
        cycleLength = 420;
        // Speed is recomputed because Chicken derived it from the previous cycleLength. For
        // example, a farm width of 420 gives 420 / 210 = 2.
        speed = farm.getFarmWidth() / ((cycleLength / 2f));    }

    @Override
    public void loadAnimation(){
        animation = new SkeletonAnimation( this, BitmapCacher.getNextBoatPooled());
    }

/**
 * Runs inside the Chicken constructor before the spawn animation starts, so even the first spawn
 * plays stage3_spawn.
 */
@Override
public void loadAnimationIds() {
    idleAnimId = PlatformService.stringToId("stage3_idle");
    spawnAnimId = PlatformService.stringToId("stage3_spawn");
    walkAnimId = PlatformService.stringToId("stage3_walk");
    runAnimId = PlatformService.stringToId("stage3_run");
    actionAnimId = PlatformService.stringToId("stage3_action");
    actionFastAnimId = PlatformService.stringToId("stage3_actionFast");
}
}
