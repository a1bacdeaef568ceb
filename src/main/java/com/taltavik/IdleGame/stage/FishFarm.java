/*
 * Fish stage over the chicken stage: it supplies fish animation ids, idle panel, symbol and sound,
 * spawns numbered Fish agents until maxAgents, and then calls assignNextAgent. Its centre point
 * ignores any grid and is always derived from the farm centre bone.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Fish;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class FishFarm extends ChickenFarm {
    /**
     * Handle for the fish sound, kept apart from the inherited soundHandle.
     */
    private long soundHandle4;

    public FishFarm(Bank host, WareHouse warehouse, final int stageIndex) {
        super(host, warehouse, stageIndex);
        initIdlePanel(BitmapCacher.fishIdlePanel);
    }

    @Override
    public String getDefaultStageName() {
        return "G";
    }

    @Override
    public void performUpgrade(boolean newUpgrade) {
        // spawn new agent if we can
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Fish(stageAgents.size() + 1, this));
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
                int soundId = Constants.ANIMAL_SOUNDS.FISH;

                // The sound starts only when it is not already playing on soundHandle4 and the
                // cooldown timer is idle.
                if (!SoundManager.isSoundPlayingAt(soundId, soundHandle4) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundHandle4 = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        // Read by ChickenFarm's constructor and onUpgradeApplied for the locked and unlocked
        // animations.
        stageLockedAnimId = PlatformService.stringToId("fishStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("fishStage");
        hutLockedAnimId = PlatformService.stringToId("fishLocked");
        hutUnlockedAnimId = PlatformService.stringToId("fish");
    }

    @Override
    public Point getCenterPoint() {
        // always centred on the farm bone, shifted right
        cachedPoint.x = farmCenterBone.getWorldX() + 40;
        cachedPoint.y = farmCenterBone.getWorldY();
        return cachedPoint;
    }
}
