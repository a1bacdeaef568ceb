/*
 * A ChickenFarm variant that spawns Pig agents, plays a pig sound when the stage is opened, and
 * tags its saved stage type as "pig". onPreInit sets pig animation ids for the locked and unlocked
 * stage and hut. The constructor loads pig resources first, so the idle panel uses pigSkeleton
 * after they are loaded.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Pig;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class PigFarm extends ChickenFarm{

    public PigFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // Must come before initIdlePanel, which receives BitmapCacher.pigSkeleton.
        BitmapCacher.loadPigResources();
        initIdlePanel(BitmapCacher.pigSkeleton);
    }

    @Override
    public String getDefaultStageName() {
        return "J";
    }

    @Override
    public void performUpgrade(boolean spawnNow) {
        // Below maxAgents, a Pig is added with number size+1 and spawned. At the cap,
        // assignNextAgent is called instead.
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Pig(stageAgents.size() + 1,this));
            stageAgents.get(stageAgents.size()-1).spawn(spawnNow);
        } else {
            assignNextAgent(spawnNow);
        }
    }

    @Override
    public void onStageOpened() {
        // The sound check runs on the main thread. The pig sound starts only if none is playing at
        // soundId and cooldownTimer.update() returns false. The timer is then reset and the new
        // handle is stored.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int pig = Constants.ANIMAL_SOUNDS.PIG_SOUND;
                if (!SoundManager.isSoundPlayingAt(pig,soundId) && !cooldownTimer.update()) {
                    cooldownTimer.reset();
                    soundId = SoundManager.playLooped(pig, false);
                }
            }
        });
    }

    @Override
    public void saveProgress() {
        super.saveProgress();
        // Runs after the inherited save and stores "pig" as this stage index's type.
        GameStorageManager.setStage(stageIndex,"type","pig");
    }

    @Override
    public void onPreInit() {

        stageLockedAnimId = PlatformService.stringToId("pigStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("pigStage");
        hutUnlockedAnimId = PlatformService.stringToId("pig");
        hutLockedAnimId = PlatformService.stringToId("pigLocked");
    }

    /**
     * Handle of the last pig sound, checked before a new one is started.
     */
    public long soundId;
}
