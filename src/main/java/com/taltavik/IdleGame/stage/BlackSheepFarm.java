/*
 * Black sheep stage on top of the chicken stage: it supplies its own animation ids, idle panel,
 * product symbol and sound. It spawns BlackSheep agents numbered from one until maxAgents, after
 * which upgrades go to assignNextAgent. Its unlock, level-load and income behaviour come unchanged
 * from ChickenFarm.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.BlackSheep;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class BlackSheepFarm extends ChickenFarm {

    private long soundHandle3;
    public BlackSheepFarm(Bank host, WareHouse warehouse, final int stageIndex) {
        super(host, warehouse, stageIndex);
        initIdlePanel(BitmapCacher.blackSheepIdlePanel);
    }

    @Override
    public String getDefaultStageName() {
        return "L";
    }

    @Override
    public void performUpgrade(boolean newUpgrade) {
        // spawn new agent if we can
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new BlackSheep(stageAgents.size() + 1, this));
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(newUpgrade);
        } else {
            assignNextAgent(newUpgrade);
        }
    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.SHEEP_SOUND;

                // Uses its own soundHandle3; the sheep sound starts only if it is not already
                // playing on that handle and the shared cooldown timer is idle.
                if (!SoundManager.isSoundPlayingAt(soundId, soundHandle3) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundHandle3 = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        // These four ids are what ChickenFarm's constructor and onUpgradeApplied read to choose
        // the locked and unlocked hut and stage animations.
        stageLockedAnimId = PlatformService.stringToId("blacksheepStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("blacksheepStage");
        hutLockedAnimId = PlatformService.stringToId("blacksheepLocked");
        hutUnlockedAnimId = PlatformService.stringToId("blacksheep");
    }
}
