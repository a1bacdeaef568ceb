package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.platform.PlatformService;

public class EgyptSpecialChickenAgent extends EgyptChickenAgent {

    public EgyptSpecialChickenAgent(int id, StageAbstract stage) {
        super(id, stage);
    }

    @Override
    public void loadAnimationIds() {
        // Stage-specific clips, except spawn, which keeps the generic name.
        idleAnimId = PlatformService.getAnimationId("stage7_idle");
        spawnAnimId = PlatformService.getAnimationId("spawn");
        walkAnimId = PlatformService.getAnimationId("stage7_walk");
        runAnimId = PlatformService.getAnimationId("stage7_run");
        actionAnimId = PlatformService.getAnimationId("stage7_action");
        actionFastAnimId = PlatformService.getAnimationId("stage7_actionFast");
    }

}
