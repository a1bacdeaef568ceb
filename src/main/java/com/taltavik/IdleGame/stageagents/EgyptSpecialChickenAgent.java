/*
 * Egypt chicken that reads its clips under "stage7_" names, apart from spawn, which keeps the
 * shared name.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.platform.PlatformService;

public class EgyptSpecialChickenAgent extends EgyptChickenAgent {

    public EgyptSpecialChickenAgent(int id, StageAbstract stage) {
        super(id, stage);
    }

    @Override
    public void loadAnimationIds() {
        idleAnimId = PlatformService.stringToId("stage7_idle");
        spawnAnimId = PlatformService.stringToId("spawn");
        walkAnimId = PlatformService.stringToId("stage7_walk");
        runAnimId = PlatformService.stringToId("stage7_run");
        actionAnimId = PlatformService.stringToId("stage7_action");
        actionFastAnimId = PlatformService.stringToId("stage7_actionFast");
    }

}
