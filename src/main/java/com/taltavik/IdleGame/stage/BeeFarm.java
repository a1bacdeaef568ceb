/*
 * Bee stage built on the chicken stage: it swaps in bee hut and stage animations, caps bees with
 * the "bee" config count, and gathers fifteen flower bones into a pool that nextFlowerBone draws
 * from. Upgrades add a numbered Bee until the cap, then hand off to assignNextAgent.
 * onUpgradeApplied switches to the unlocked animations, refreshes collision, creates the generator
 * on first use and then spawns, without the grid and product-offset setup that ChickenFarm's
 * version does.
 */
package com.taltavik.IdleGame.stage;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stageagents.Bee;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class BeeFarm extends ChickenFarm {

    public NumberPool<Bone> flowerPool;
    public Bone[] flowerBones;

    private long soundHandle2;
    public static final int beeStageId = PlatformService.stringToId("beeStage");
    public static final int beeStageLockedId = PlatformService.stringToId("beeStageLocked");
    public BeeFarm(Bank host, WareHouse warehouse, int stageIndex) {
        super(host, warehouse, stageIndex);

        // Replaces the hut animation that ChickenFarm's constructor has just set.
        topSkeleton.setAnimation(PlatformService.stringToId("beeLocked"), -1);

        // Bones flower1 to flower15 are looked up in the stage skeleton; a missing name leaves
        // null in that slot, and the pool still receives it.
        flowerBones = new Bone[15];
        for (int i = 0; i < flowerBones.length; i++) {
            flowerBones[i] = animation.spineSkeleton.skeleton.findBone("flower" + (i + 1));
        }
        flowerPool = new NumberPool<>(flowerBones);

        // Overrides the per-stage-index count that ChickenFarm's constructor stored.
        maxAgents = GameConfigManager.getMaxAgentCountForKey("bee");

        animation.setAnimation(beeStageLockedId, false, -1);

        initIdlePanel(BitmapCacher.beeIdlePanel);
    }

    @Override
    public String getDefaultStageName() {
        return "%";
    }

    public Bone nextFlowerBone() {
        return flowerPool.acquire();
    }

    @Override
    public void performUpgrade(boolean newUpgrade) {
        // New bees are numbered one past the current count, so with two bees present the next is
        // Bee 3.
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Bee(stageAgents.size() + 1, this));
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
                int soundId = Constants.ANIMAL_SOUNDS.BEE_SOUND;

                // soundHandle2 is this class's own handle, kept apart from the inherited
                // soundHandle; the sound starts only when it is not already playing on that handle
                // and the cooldown timer is idle, and the timer is restarted first.
                if (!SoundManager.isSoundPlayingAt(soundId, soundHandle2) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundHandle2 = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onUpgradeApplied(boolean newUpgrade) {
        onActivationChanged(newUpgrade);
        topSkeleton.setAnimation(PlatformService.stringToId("bee"), -1);
        animation.setAnimation(beeStageId, false, -1);

        collision.refresh();

        bottomSkeleton.setAnimation(pipeIdleId, -1);

        // The generator is made once and kept across later upgrades.
        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        performUpgrade(newUpgrade);
    }
}
