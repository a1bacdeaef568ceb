/*
 * Base beach stage on ChickenFarm that the other beach stages extend, overriding only
 * createCustomer and loadAssets. It builds the beach top, bottom and stage skeletons in their
 * locked states and derives animation ids from the configured stage name. It grows its agent list
 * through performUpgrade, which calls createCustomer for each new agent up to maxAgents.
 * onStageOpened posts the spawn sound to the main thread, gated by the shared cooldownTimer.
 */
package com.taltavik.IdleGame.stage.beach;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.BeachChickenCustomer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BeachJetskiStage extends ChickenFarm {
    /**
     * Once the parent constructor has run, the hut and the stage are set to their locked
     * animations, and the agent cap is read for this stageId.
     */
    public BeachJetskiStage(Bank idleGameBank, WareHouse warehouse, int stageId) {
        super(idleGameBank, warehouse, stageId);
        this.topSkeleton.setAnimation(hutLockedAnimId, -1);
        this.animation.setAnimation(stageLockedAnimId, false, -1);
        this.maxAgents = GameConfigManager.getMaxAgentCount(stageId);
    }

    /**
     * Both accessors return cooldownTimer, so the check and the start in onStageOpened act on
     * one timer.
     */
    public static Timer getPlaybackTimer(BeachJetskiStage x0) {
        return x0.cooldownTimer;
    }

    public static Timer getSoundTimer(BeachJetskiStage x0) {
        return x0.cooldownTimer;
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    public StageAgent createCustomer() {
        // Customers are numbered one past the current agent count. The override makes each one
        // animate with the jetski skeleton.
        return new BeachChickenCustomer(this.stageAgents.size() + 1, this) {
            @Override
            public void loadAnimation() {
                this.animation = new SkeletonAnimation(this, BitmapCacher.jetskiSkeleton);
            }
        };
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.moneybag;
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadBeachTopSkeleton();
        this.topSkeleton = new SpineSkeleton(this, BitmapCacher.beachTopSkeleton);
        // After onPreInit, stageLockedAnimId holds the same value as hutLockedAnimId, so the top
        // skeleton opens on the locked hut animation.
        this.topSkeleton.setAnimation(this.stageLockedAnimId, -1);

        this.productBone = this.topSkeleton.skeleton.findBone("product");
        this.secondaryBone = this.topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadBeachBottomSkeleton();
        this.bottomSkeleton = new SpineSkeleton(this, BitmapCacher.beachBottomSkeleton);
        this.bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);

        this.productSlotBone = this.bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadBeachStageSkeleton();
        this.animation = new SkeletonAnimation(this, BitmapCacher.beachStageSkeleton);
    }

    @Override
    public void performUpgrade(boolean fromSave) {
        // Below the cap, a new customer is created, appended and spawned. For example, with 4
        // agents and maxAgents 5 it gets number 5 and lastIndex is 4. At the cap, the next
        // existing agent is reassigned instead.
        if (this.stageAgents.size() < this.maxAgents) {
            StageAgent agent = createCustomer();
            this.stageAgents.add(agent);
            int lastIndex = this.stageAgents.size() - 1;
            ((StageAgent) this.stageAgents.get(lastIndex)).spawn(fromSave);
        } else {
            assignNextAgent(fromSave);
        }
    }

    @Override
    public void onStageOpened() {
        final BeachJetskiStage stage = this;
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                // The looped sound plays only if it is not already playing on soundHandle and
                // cooldownTimer is inactive. Starting the timer first makes later calls during its
                // run skip playback.
                if (!SoundManager.isSoundPlayingAt(soundId, BeachJetskiStage.this.soundHandle)
                        && !BeachJetskiStage.getSoundTimer(BeachJetskiStage.this).isActive()) {
                    BeachJetskiStage.getPlaybackTimer(BeachJetskiStage.this).start();
                    stage.soundHandle = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        String baseStageName = GameConfigManager.getStageName(getStageIndex());
        // Locked ids come from the stage name plus the suffix "Locked", and unlocked ids from the
        // bare name. The hut ids mirror the stage ids.
        stageLockedAnimId = PlatformService.stringToId(baseStageName + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(baseStageName);
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }


    @Override
    public void loadAssets() {
        // The jetski skeleton is cached before initIdlePanel reads it. Each subclass repeats this
        // order with its own skeleton.
        BitmapCacher.loadJetskiSkeleton();
        initIdlePanel(BitmapCacher.jetskiSkeleton);
    }
}
