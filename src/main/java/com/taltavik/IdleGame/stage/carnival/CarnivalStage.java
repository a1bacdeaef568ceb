/*
 * Runs one carnival stage as a chicken-farm variant whose hut, pipe and stage skeletons come from
 * the carnival resources in BitmapCacher. The stage number and product type are both parsed from
 * stageKey. Animation ids are derived from the configured stage name in onPreInit, and the hut
 * reuses the stage's locked and unlocked ids. Each upgrade adds a CarnivalPerformer until
 * maxAgents is reached; after that, upgrades go to assignNextAgent. Opening the stage queues a
 * spawn sound on the main thread, throttled by the shared soundHandle and cooldownTimer.
 */
package com.taltavik.IdleGame.stage.carnival;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.CarnivalPerformer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CarnivalStage extends ChickenFarm {

    /**
     * Numeric suffix of stageKey, used to pick the idle-panel resources for this stage.
     */
    public int stageNumber;
    public Product.productType productType;

    public CarnivalStage(Bank bank, WareHouse warehouse, int stageID) {
        super(bank, warehouse, stageID);
        // Strips the "carnivalStage" prefix and parses the rest, so "carnivalStage3" gives 3. A
        // shorter key makes substring throw, and a non-numeric tail makes parseInt throw
        // NumberFormatException.
        this.stageNumber = Integer.parseInt(stageKey.substring("carnivalStage".length()));

        // Expects topSkeleton and animation to exist once the superclass constructor returns; both
        // are put in their locked state here.
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        animation.setAnimation(stageLockedAnimId, false, -1);

        initIdlePanel(BitmapCacher.getStageResources(stageNumber));

        // The enum constant must be named exactly stageKey + "Product", for example
        // carnivalStage3Product; otherwise valueOf throws IllegalArgumentException.
        productType = Product.productType.valueOf(stageKey + "Product");
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public Product.productType getProductType() {
        return productType;
    }

    @Override
    public void onPreInit() {
        String stageName = GameConfigManager.getStageName(getStageIndex());

        // The locked id comes from the name plus "Locked", so "carnivalStage2" gives
        // "carnivalStage2Locked". The stage and the hut share the same unlocked id and the same
        // locked id.
        stageLockedAnimId = PlatformService.stringToId(stageName + "Locked");
        stageUnlockedAnimId = hutUnlockedAnimId = PlatformService.stringToId(stageName);

        hutLockedAnimId = stageLockedAnimId;
    }

    @Override
    public String getSubtitle() {
        String stageName = GameConfigManager.getStageName(getStageIndex());
        StringBuilder sb = new StringBuilder(stageName);
        // Inserts a slash before the first "Stage", so "carnivalStage2" becomes "carnival/Stage2".
        // A name without "Stage" gives index -1, and insert then throws
        // StringIndexOutOfBoundsException.
        sb.insert(stageName.indexOf("Stage"), "/");
        return sb.toString();
    }

    @Override
    public void loadAssets() {

    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadCarnivalHutSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.carnivalHutResources);
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadCarnivalPipeSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.carnivalPipeResources);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadCarnivalStageSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.carnivalStageResources);
    }


    @Override
    public void performUpgrade(boolean loading) {
        // New agents get 1-based ids. With 2 agents and maxAgents 5, the new performer gets id 3,
        // and the last list element, the one just added, is spawned.
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new CarnivalPerformer(stageAgents.size() + 1, this));
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(loading);
        } else {
            // At capacity, no agent is created and the upgrade is handed to assignNextAgent.
            assignNextAgent(loading);
        }

    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int sound = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                // Skips when the sound is still playing on the stored handle or the cooldown is
                // running, so repeated openings do not stack the sound.
                if (SoundManager.isSoundPlayingAt(sound, soundHandle) || cooldownTimer.isActive()) {
                    return;
                }

                cooldownTimer.start();
                // Keeps the returned handle so the next call can check whether this playback is
                // still active.
                soundHandle = SoundManager.playLooped(sound, false);
            }
        });
    }

}
