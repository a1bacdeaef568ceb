/*
 * A ChickenFarm variant that spawns Rooster agents and uses the roosterSkeleton idle panel and
 * rooster-specific stage and hut animation ids. Sound handling and saving are inherited unchanged.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Rooster;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class RoosterFarm extends ChickenFarm{

    public RoosterFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        initIdlePanel(BitmapCacher.roosterSkeleton);
    }

    @Override
    public String getDefaultStageName() {
        return "&";
    }

    @Override
    public void performUpgrade(boolean spawnNow) {
        // Below maxAgents, a Rooster is added with number size+1; with zero agents, the first one
        // is number 1. It is spawned. At the cap, assignNextAgent is used instead.
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Rooster(stageAgents.size() + 1,this));
            stageAgents.get(stageAgents.size()-1).spawn(spawnNow);
        } else {
            assignNextAgent(spawnNow);
        }
    }

    @Override
    public void onPreInit() {

        // These four ids pick the rooster animations for the locked and unlocked stage and hut.
        stageLockedAnimId = PlatformService.stringToId("roosterStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("roosterStage");
        hutUnlockedAnimId = PlatformService.stringToId("rooster");
        hutLockedAnimId = PlatformService.stringToId("roosterLocked");
    }
}
