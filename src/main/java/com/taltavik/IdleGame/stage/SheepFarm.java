/*
 * A ChickenFarm variant that spawns Sheep agents and uses the sheepSkeleton idle panel. It plays a
 * sheep sound when the stage is opened, and onPreInit sets sheep animation ids for the locked and
 * unlocked stage and hut.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Sheep;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class SheepFarm extends ChickenFarm{

    public SheepFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        initIdlePanel(BitmapCacher.sheepSkeleton);
    }

    @Override
    public String getDefaultStageName() {
        return "$";
    }

    @Override
    public void performUpgrade(boolean spawnNow) {
        // Below maxAgents, a Sheep is added with number size+1 and spawned. At the cap,
        // assignNextAgent is called instead.
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Sheep(stageAgents.size() + 1,this));
            stageAgents.get(stageAgents.size()-1).spawn(spawnNow);
        } else {
            assignNextAgent(spawnNow);
        }
    }

    @Override
    public void onStageOpened() {
        // The sound check runs on the main thread. It plays only if nothing is playing at soundId
        // and cooldownTimer.update() returns false. The timer is then reset and the new handle is
        // stored.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int sheep = Constants.ANIMAL_SOUNDS.SHEEP_SOUND;
                if (!SoundManager.isSoundPlayingAt(sheep,soundId) && !cooldownTimer.update()) {
                    cooldownTimer.reset();
                    soundId = SoundManager.playLooped(sheep, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {

        stageLockedAnimId = PlatformService.stringToId("sheepStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("sheepStage");
        hutUnlockedAnimId = PlatformService.stringToId("sheep");
        hutLockedAnimId = PlatformService.stringToId("sheepLocked");
    }

    /**
     * Handle of the last sheep sound, checked before a new one is started.
     */
    public long soundId;
}
