/*
 * Duck stage over the chicken stage: it finds a "pond" bone, uses the duck idle panel, animation
 * ids and sound, and spawns numbered Duck agents up to maxAgents before falling back to
 * assignNextAgent. It keeps ChickenFarm's product symbol, unlock steps and income.
 */
package com.taltavik.IdleGame.stage;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Duck;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class DuckStage extends ChickenFarm {
    /**
     * Bone named "pond" in the stage skeleton, looked up once in the constructor.
     */
    public Bone pondBone;

    public DuckStage(Bank host, WareHouse warehouse, int stageIndex) {
        super(host, warehouse, stageIndex);
        pondBone = animation.spineSkeleton.skeleton.findBone("pond");
        initIdlePanel(BitmapCacher.duckIdlePanel);
    }

    @Override
    public void performUpgrade(boolean newUpgrade) {
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Duck(stageAgents.size() + 1, this));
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
                int soundId = Constants.ANIMAL_SOUNDS.DUCK_SOUND;

                // Shares the inherited soundHandle and cooldown timer; the duck sound starts only
                // when neither is busy.
                if (!SoundManager.isSoundPlayingAt(soundId, soundHandle) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundHandle = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        // Read by ChickenFarm's constructor and onUpgradeApplied to pick the locked and unlocked
        // animations.
        stageLockedAnimId = PlatformService.stringToId("duckStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("duckStage");
        hutLockedAnimId = PlatformService.stringToId("duckLocked");
        hutUnlockedAnimId = PlatformService.stringToId("duck");
    }
}
