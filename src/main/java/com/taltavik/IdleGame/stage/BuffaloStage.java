/*
 * Buffalo stage reusing the cow stage: it takes its agent cap from the "buffalo" config key, shows
 * buffalo animations instead of cow ones, and gives each new Buffalo the next of CowFarm's eight
 * animal bones. Saving records the stage type as "buffalo", and opening the stage plays the cow
 * sound on the inherited handle.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Buffalo;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class BuffaloStage extends CowFarm {

    public static final int buffaloStageId = PlatformService.stringToId("buffaloStage");
    public static final int buffaloStageLockedId = PlatformService.stringToId("buffaloStageLocked");

    public BuffaloStage(Bank host, WareHouse warehouse, int stageIndex) {
        super(host, warehouse, stageIndex);
        // Replaces the "cow" cap that CowFarm's constructor stored.
        maxAgents = GameConfigManager.getMaxAgentCountForKey("buffalo");

        // Both animations override the cow locked animations set by the super constructor.
        topSkeleton.setAnimation(PlatformService.stringToId("buffaloLocked"), -1);
        animation.setAnimation(buffaloStageLockedId, false, -1);

        initIdlePanel(BitmapCacher.buffaloIdlePanel);
    }

    @Override
    public String getDefaultStageName() {
        return "^";
    }

    @Override
    public void performUpgrade(boolean newUpgrade) {
        if (stageAgents.size() < maxAgents) {
            // animalBones holds 8 entries, so the index stageAgents.size() must stay below 8.
            stageAgents.add(new Buffalo(stageAgents.size() + 1, this, animalBones[stageAgents.size()]));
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
                int soundId = Constants.ANIMAL_SOUNDS.COW_SOUND;

                if (!SoundManager.isSoundPlayingAt(soundId, soundHandle) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundHandle = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void saveProgress() {
        // Runs after the super call, which writes type "cow" for this stage, so the "buffalo"
        // write comes last.
        super.saveProgress();
        GameStorageManager.setStage(stageIndex, "type", "buffalo");
    }

    @Override
    public void onUpgradeApplied(boolean newUpgrade) {
        // The super call sets cow animations, builds the generator if needed and spawns an agent;
        // the lines below then swap the visuals to buffalo, so the spawn happens before the swap.
        super.onUpgradeApplied(newUpgrade);
        bottomSkeleton.setAnimation(pipeIdleId, -1);

        topSkeleton.setAnimation(PlatformService.stringToId("buffalo"), -1);
        animation.setAnimation(buffaloStageId, false, -1);
    }
}
