/*
 * Runs an Egypt chicken stage on the chicken-farm base, using the Egypt product, bottom and stage
 * skeletons. The configured stage name picks the variant: egyptStage5 gets a mummy idle panel,
 * mummy agents and a different opening sound; egyptStage7 gets special chicken agents; the rest
 * use the plain Egypt chicken agent. Each upgrade adds one agent until maxAgents and then
 * delegates to assignNextAgent. The first agent may be handed to the tutorial. Locked and unlocked
 * animation ids come from the stage name in onPreInit and are shared with the hut.
 */
package com.taltavik.IdleGame.stage.egypt;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Chicken;
import com.taltavik.IdleGame.stageagents.EgyptChickenAgent;
import com.taltavik.IdleGame.stageagents.EgyptMummyChickenAgent;
import com.taltavik.IdleGame.stageagents.EgyptSpecialChickenAgent;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EgyptChickenStage extends ChickenFarm {
    public Product.productType productType;

    public EgyptChickenStage(Bank bank, WareHouse warehouse, int stageID) {
        super(bank, warehouse, stageID);

        // The agent limit and stageKey are replaced with values from the config.
        this.maxAgents = GameConfigManager.getMaxAgentCount(this.getStageIndex());
        this.stageKey = GameConfigManager.getStageName(stageID);

        // Needs an enum constant named stage name plus "Product", or valueOf throws
        // IllegalArgumentException.
        productType = Product.productType.valueOf(GameConfigManager.getStageName(this.getStageIndex()) + "Product");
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
    public String getSubtitle() {
        String stageName = GameConfigManager.getStageName(getStageIndex());
        StringBuilder sb = new StringBuilder(stageName);
        // Inserts a slash before "Stage", so "egyptStage5" becomes "egypt/Stage5". A name without
        // "Stage" makes insert throw.
        sb.insert(stageName.indexOf("Stage"), "/");
        return sb.toString();
    }

    @Override
    public void loadAssets() {
        // Only an exact "egyptStage5" match loads an idle panel; other stages load no extra assets
        // here.
        if(GameConfigManager.getStageName(getStageIndex()).equals("egyptStage5")) {
            initIdlePanel(BitmapCacher.getEgyptMummyResources());
        }
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadEgyptProductSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.egyptProductResources);
        // Starts in the hut's locked state, which onPreInit sets equal to the stage's locked id.
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadEgyptBottomSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.egyptBottomResources);
        // The pipe starts in the shared locked state until the stage is upgraded.
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadEgyptStageSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.egyptStageResources);
    }

    @Override
    public void performUpgrade(boolean loading) {
        if (this.stageAgents.size() < maxAgents) {
            String stageName = GameConfigManager.getStageName(stageIndex);
            // The agent class depends on the exact name: egyptStage7 gets special agents,
            // egyptStage5 gets mummy agents, and any other name gets the regular Egypt chicken.
            if(stageName.equals("egyptStage7")) {
                this.stageAgents.add(new EgyptSpecialChickenAgent(this.stageAgents.size() + 1, this));
            } else if(stageName.equals("egyptStage5")) {
                this.stageAgents.add(new EgyptMummyChickenAgent(this.stageAgents.size() + 1, this));
            }else {
                this.stageAgents.add(new EgyptChickenAgent(this.stageAgents.size() + 1, this));
            }

            // This runs only when the tutorial has not been shown and this upgrade created the
            // first agent. That agent is then marked for the tutorial and registered with
            // TutorialManager. The cast requires the agent to be a Chicken.
            if (!GameStorageManager.tutorialShown && stageAgents.size() == 1) {
                ((StageAgent)stageAgents.get(0)).tutorialEnabled = true;
                TutorialManager.getInstance().setChicken((Chicken) stageAgents.get(0));
            }

            ((StageAgent) this.stageAgents.get(this.stageAgents.size() - 1)).spawn(loading);
        } else {
            // At capacity, no agent is added and the upgrade goes to assignNextAgent.
            assignNextAgent(loading);
        }
    }

    @Override
    public void onStageOpened() {
        // Uses contains rather than equals, so any name containing "egyptStage5" also plays the
        // BRAAAINN sound, whereas loadAssets and performUpgrade match it exactly.
        if (GameConfigManager.getStageName(getStageIndex()).contains("egyptStage5")) {
            GameGDX.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    int sound = Constants.ANIMAL_SOUNDS.BRAAAINN;
                    // Both branches share soundHandle and cooldownTimer, so a cooldown started by
                    // either sound also blocks the other.
                    if (SoundManager.isSoundPlayingAt(sound, soundHandle) || cooldownTimer.isActive()) {
                        return;
                    }

                    cooldownTimer.start();
                    soundHandle = SoundManager.playLooped(sound, false);
                }
            });
        } else {
            GameGDX.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    int sound = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                    if (SoundManager.isSoundPlayingAt(sound, soundHandle) || cooldownTimer.isActive()) {
                        return;
                    }

                    cooldownTimer.start();
                    soundHandle = SoundManager.playLooped(sound, false);
                }
            });
        }
    }

    @Override
    public void onPreInit() {
        String stageName = GameConfigManager.getStageName(getStageIndex());

        // "egyptStage5" yields locked id "egyptStage5Locked" and unlocked id "egyptStage5"; the
        // hut reuses both.
        stageLockedAnimId = PlatformService.stringToId(stageName + "Locked");
        stageUnlockedAnimId = hutUnlockedAnimId = PlatformService.stringToId(stageName);

        hutLockedAnimId = stageLockedAnimId;
    }

}
