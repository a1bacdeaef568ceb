/*
 * Beach stage built on BeetrootFarm whose agents are CruiseBoat objects, each placed on one of the
 * stage's animal bones. onPreInit derives the locked and unlocked animation ids from the
 * configured stage name, and the constructor uses them to start in the locked look. performUpgrade
 * adds boats up to maxAgents and then falls back to assignNextAgent. onStageOpened plays the spawn
 * sound on the main thread, gated by cooldownTimer.
 */
package com.taltavik.IdleGame.stage.beach;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.plantFarms.BeetrootFarm;
import com.taltavik.IdleGame.stageagents.CruiseBoat;
import com.taltavik.IdleGame.stageagents.Farmer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BeachCruiseStage extends BeetrootFarm {
    /**
     * After the parent constructor, the hut and the stage are put into their locked animations.
     * The cruise skeleton is cached before initIdlePanel reads it.
     */
    public BeachCruiseStage(Bank idleGameBank, WareHouse warehouse, int stageId) {
        super(idleGameBank, warehouse, stageId);
        this.topSkeleton.setAnimation(hutLockedAnimId, -1);
        this.maxAgents = GameConfigManager.getMaxAgentCount(this.stageIndex);
        BitmapCacher.loadBeachCruiseSkeleton();
        initIdlePanel(BitmapCacher.beachCruiseSkeleton);
        initBones2();
        playLockedAnimation();
    }

    /**
     * This method and getPlaybackTimer both return cooldownTimer, so onStageOpened checks and
     * starts the same timer.
     */
    public static Timer getSoundTimer(BeachCruiseStage x0) {
        return x0.cooldownTimer;
    }

    public static Timer getPlaybackTimer(BeachCruiseStage x0) {
        return x0.cooldownTimer;
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public void applyProductSkin() {
        // Switches the top skeleton from the locked hut animation to the unlocked one.
        topSkeleton.setAnimation(hutUnlockedAnimId, -1);
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.moneybag;
    }

    @Override
    public void playLockedAnimation() {
        animation.setAnimation(stageLockedAnimId, false, -1);
    }

    @Override
    public void playUnlockedAnimation() {
        animation.setAnimation(stageUnlockedAnimId, false, -1);
    }

    @Override
    public void createFarmer() {
        // The farmer's skeleton is loaded into the cache just before use, because SpineSkeleton is
        // built from that cached field.
        farmer = new Farmer(this) {
            @Override
            public void initSkeleton() {
                BitmapCacher.loadBeachCruiseFarmerSkeleton();
                skeleton = new SpineSkeleton(this, BitmapCacher.beachCruiseFarmerSkeleton);
            }
        };
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadBeachTopSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.beachTopSkeleton);
        topSkeleton.setAnimation(hutLockedAnimId, -1);

        // Bone names must match the beach top skeleton. findBone returns the bone looked up by name.
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadBeachBottomSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.beachBottomSkeleton);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);

        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadBeachStageSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.beachStageSkeleton);
    }


    @Override
    public void performUpgrade(boolean fromSave) {
        // Below the cap, a boat takes the bone whose index equals the current agent count. For
        // example, with 2 boats and maxAgents 3 it takes animalBones[2] and gets number 3, and
        // lastIndex 2 then points at it for spawn. animalBones therefore needs at least maxAgents
        // entries.
        if (stageAgents.size() < maxAgents) {
            Bone spawnBone = this.animalBones[stageAgents.size()];
            int agentIndex = stageAgents.size() + 1;
            CruiseBoat agent = new CruiseBoat(agentIndex, this, spawnBone, BitmapCacher.beachCruiseSkeleton);
            this.stageAgents.add(agent);
            int lastIndex = this.stageAgents.size() - 1;
            ((StageAgent) this.stageAgents.get(lastIndex)).spawn(fromSave);
        } else {
            // At the cap no boat is created, and the next existing agent is assigned instead.
            assignNextAgent(fromSave);
        }
    }

    @Override
    public void onStageOpened() {
        final BeachCruiseStage stage = this;
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                // The looped sound starts only when it is not already playing on the stored handle
                // and the cooldown timer is idle. The timer is started first, so a later call made
                // while it is active skips playback.
                if (!SoundManager.isSoundPlayingAt(soundId, BeachCruiseStage.this.soundHandle)
                        && !BeachCruiseStage.getSoundTimer(BeachCruiseStage.this).isActive()) {
                    BeachCruiseStage.getPlaybackTimer(BeachCruiseStage.this).start();
                    stage.soundHandle = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        String baseStageName = GameConfigManager.getStageName(getStageIndex());
        // For a stage named Cruise, the locked id comes from "CruiseLocked" and the unlocked id
        // from "Cruise". The hut ids copy the stage ids, so the hut and the stage select the same
        // animations.
        stageLockedAnimId = PlatformService.stringToId(baseStageName + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(baseStageName);
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

}
