/*
 * Defines the snow variant of the beetroot plant farm. It swaps in snow-themed hut, pipe, stage
 * and farmer skeletons, and derives its product type and animation ids from the configured stage
 * name. The constructor sets up the hut animation, agent cap, idle panel and bones, then plays the
 * locked animation. Each upgrade then places a SnowPlantAgent on the next animal bone until
 * maxAgents is reached, after which upgrades go to assignNextAgent. Opening the stage plays the
 * spawn sound on the main thread, gated by cooldownTimer.
 */
package com.taltavik.IdleGame.stage.snow;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.plantFarms.BeetrootFarm;
import com.taltavik.IdleGame.stageagents.Farmer;
import com.taltavik.IdleGame.stageagents.SnowPlantAgent;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SnowPlantStage extends BeetrootFarm {
    /**
     * Passed unchanged to every SnowPlantAgent created in performUpgrade.
     */
    public boolean snowMode;
    public Product.productType plantProduct;

    public SnowPlantStage(Bank bank, WareHouse warehouse, int stageIndex, boolean snowMode) {
        super(bank, warehouse, stageIndex);
        this.snowMode = snowMode;
        // Resets the hut to its locked animation; applyProductSkin later switches it to the
        // unlocked one.
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        maxAgents = GameConfigManager.getMaxAgentCount(this.stageIndex);
        // The idle panel and later agents share the per-stage snow plant resource looked up by
        // stage name.
        initIdlePanel(BitmapCacher.getSnowPlant(GameConfigManager.getStageName(this.stageIndex)));
        // initBones2 runs before any performUpgrade call that reads animalBones.
        initBones2();
        playLockedAnimation();
        // As with the chicken stage, the constant must be named after the stage name plus
        // "Product", or valueOf throws IllegalArgumentException.
        plantProduct = Product.productType.valueOf(GameConfigManager.getStageName(this.getStageIndex()) + "Product");
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public void applyProductSkin() {
        // hutUnlockedAnimId equals the stage's plain-name animation id set in onPreInit.
        topSkeleton.setAnimation(hutUnlockedAnimId, -1);
    }

    @Override
    public Product.productType getProductType() {
        return plantProduct;
    }

    @Override
    public void playLockedAnimation() {
        animation.setAnimation(stageLockedAnimId, false, -1);
    }

    @Override
    public String getSubtitle() {
        String stageName = GameConfigManager.getStageName(this.getStageIndex());
        StringBuilder sb = new StringBuilder(stageName);
        // Places a slash before the first "Stage", e.g. "XStage2" becomes "X/Stage2"; without
        // "Stage" the insert throws StringIndexOutOfBoundsException.
        sb.insert(stageName.indexOf("Stage"), "/");
        return sb.toString();
    }

    @Override
    public void playUnlockedAnimation() {
        animation.setAnimation(stageUnlockedAnimId, false, -1);
    }

    @Override
    public void createFarmer() {
        // The farmer is an anonymous Farmer whose skeleton comes from the snow farmer resource for
        // this stage's name.
        farmer = new Farmer(this) {
            @Override
            public void initSkeleton() {
                String stageName = GameConfigManager.getStageName(stage.getStageIndex());
                skeleton = new SpineSkeleton(this, BitmapCacher.getSnowFarmer(stageName));
            }
        };
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadSnowHutSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.snowHutSkeleton);
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadSnowPipeSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.snowPipeSkeleton);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadSnowStageSkeleton();
        // The hut skeleton is loaded here as well as in initProductSkeleton, so it is already
        // available whichever of the two runs first.
        BitmapCacher.loadSnowHutSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.snowStageSkeleton);
    }

    @Override
    public void performUpgrade(boolean onLoad) {
        if (stageAgents.size() < maxAgents) {
            // The bone index is the current list size, which is zero-based, while agentId is
            // one-based: the third agent uses animalBones[2] and gets id 3. animalBones must
            // therefore have at least maxAgents entries.
            Bone anchorBone = animalBones[stageAgents.size()];
            int agentId = stageAgents.size() + 1;
            String stageName = GameConfigManager.getStageName(stageIndex);
            stageAgents.add(new SnowPlantAgent(agentId, this, anchorBone, BitmapCacher.getSnowPlant(stageName), snowMode));
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(onLoad);
        } else {
            // Once the cap is reached, the upgrade goes to assignNextAgent instead of creating an
            // agent.
            assignNextAgent(onLoad);
        }
    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundID = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                // The sound is played only when it is not already playing at soundHandle and the
                // cooldown is idle; the timer is started before playback begins.
                if (!SoundManager.isSoundPlayingAt(soundID, soundHandle) && !getTimer(SnowPlantStage.this).isActive()) {
                    getSoundTimer(SnowPlantStage.this).start();
                    SnowPlantStage.this.soundHandle = SoundManager.playLooped(soundID, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        String name = GameConfigManager.getStageName(this.getStageIndex());
        stageLockedAnimId = PlatformService.stringToId(name + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(name);
        // Hut and stage share the same locked and unlocked animation ids.
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

    public static Timer getTimer(SnowPlantStage snowPlantStage) {
        return snowPlantStage.cooldownTimer;
    }

    public static Timer getSoundTimer(SnowPlantStage snowPlantStage) {
        // Returns the same cooldownTimer as getTimer.
        return snowPlantStage.cooldownTimer;
    }
}
