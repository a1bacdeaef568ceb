/*
 * Runs an Egypt plant stage on the beetroot-farm base, with Egypt product, bottom and stage
 * skeletons and collision bounds from the stage skeleton. On the first upgrade, the stage name
 * picks which plant resources to load and builds the idle panel once, guarded by isPlantLoaded.
 * egyptStage4 and egyptStage8 use dedicated resources. Every other stage uses the shared Egypt
 * plant resources, with animation names prefixed by assetPrefix, which the idle panel and the
 * anonymous Plant subclass both read. Upgrades add plants on successive animalBones until
 * maxAgents, then delegate to assignNextAgent.
 */
package com.taltavik.IdleGame.stage.egypt;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.plantFarms.BeetrootFarm;
import com.taltavik.IdleGame.stageagents.EgyptFarmer;
import com.taltavik.IdleGame.stageagents.Plant;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EgyptPlantStage extends BeetrootFarm {
    public Product.productType productType;
    /**
     * Prefix put in front of idle-panel and plant animation names. It stays empty unless the
     * default branch of performUpgrade sets it.
     */
    public String assetPrefix = "";
    /**
     * Configured stage name, cached in the constructor and used by performUpgrade to choose plant
     * resources.
     */
    public String stageName2 = "";
    /**
     * Set on the first upgrade so that the idle panel is built only once.
     */
    public boolean isPlantLoaded = false;

    public EgyptPlantStage(Bank bank, WareHouse warehouse, int stageID) {
        super(bank, warehouse, stageID);
        // Expects topSkeleton and animation to exist after the superclass constructor; the
        // collision box is taken from the stage skeleton.
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        this.maxAgents = GameConfigManager.getMaxAgentCount(this.stageIndex);
        initBones2();
        playLockedAnimation();

        // Assigns both stageName2 and stageKey from the same config lookup; productType is then
        // named after it.
        stageName2 = this.stageKey = GameConfigManager.getStageName(this.getStageIndex());
        productType = Product.productType.valueOf(stageName2 + "Product");
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public void applyProductSkin() {
        // Switches the hut to its unlocked animation; the constructor leaves it locked until this
        // runs.
        topSkeleton.setAnimation(hutUnlockedAnimId, -1);
    }

    @Override
    public Product.productType getProductType() {
        return productType;
    }

    @Override
    public void playLockedAnimation(){
        animation.setAnimation(stageLockedAnimId, false, -1);
    }

    @Override
    public String getSubtitle() {
        String stageName = GameConfigManager.getStageName(getStageIndex());
        StringBuilder sb = new StringBuilder(stageName);
        sb.insert(stageName.indexOf("Stage"), "/");
        return sb.toString();
    }

    @Override
    public void playUnlockedAnimation(){
        animation.setAnimation(stageUnlockedAnimId, false, -1);
    }

    @Override
    public void createFarmer() {
        farmer = new EgyptFarmer(this);
    }

    @Override
    public void initIdlePanel(SkeletonResources skeletonResources) {
        idlePanelSkeleton = new SpineSkeleton(this, skeletonResources);
        // With an empty prefix the looped id is "idlePanel"; after the default branch sets the
        // prefix it becomes, for example, "stage3_idlePanel".
        idlePanelSkeleton.setAnimationLooped(PlatformService.stringToId(assetPrefix + "idlePanel"), true);
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadEgyptProductSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.egyptProductResources);
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadEgyptBottomSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.egyptBottomResources);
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
            // The agent count doubles as the bone index: the second plant (size 1) uses
            // animalBones[1] and gets id 2.
            Bone bone = animalBones[this.stageAgents.size()];
            int ID = this.stageAgents.size() + 1;
            // egyptStage4 and egyptStage8 keep Plant's own animation names with dedicated
            // resources. All other names fall to the prefixed default branch.
            if(stageName2.equals("egyptStage4")) {
                // The load call runs on every upgrade; only the idle-panel setup is limited to
                // once.
                BitmapCacher.loadEgyptPlantSkeleton();
                if(!isPlantLoaded) {
                    isPlantLoaded = true;
                    initIdlePanel(BitmapCacher.egyptStage4Resources);
                }
                this.stageAgents.add(new Plant(ID, this, bone, BitmapCacher.egyptStage4Resources));
            }else if(stageName2.equals("egyptStage8")) {
                BitmapCacher.loadEgyptStage8Skeleton();
                if(!isPlantLoaded) {
                    isPlantLoaded = true;
                    initIdlePanel(BitmapCacher.egyptStage8Resources);
                }
                this.stageAgents.add(new Plant(ID, this, bone, BitmapCacher.egyptStage8Resources));
            }else {
                BitmapCacher.loadEgyptDefaultSkeleton();
                // assetPrefix must be set before initIdlePanel, because initIdlePanel reads it to
                // choose the looped animation.
                if (!isPlantLoaded) {
                    isPlantLoaded = true;
                    // drops the "egypt" prefix: "egyptStage3" -> "stage3_"
                    assetPrefix = stageName2.substring(5).toLowerCase() + "_";
                    initIdlePanel(BitmapCacher.getEgyptPlantResources());
                }
                // Anonymous Plant that reads assetPrefix when its names are loaded, so it picks up
                // the prefix set above. It faces -1 and enables glow.
                this.stageAgents.add(new Plant(ID, this, bone, BitmapCacher.getEgyptPlantResources()) {
                    @Override
                    public void loadAnimationNames() {
                        facingDirection = -1;
                        growthAnim = PlatformService.stringToId(assetPrefix + "growth");
                        idleAnim = PlatformService.stringToId(assetPrefix + "idle");
                        soilPitAnim = PlatformService.stringToId(assetPrefix + "soilPit");
                    }

                    @Override
                    public void configureSlots() {
                        useGlow = true;
                    }
                });
            }
            ((StageAgent) this.stageAgents.get(this.stageAgents.size() - 1)).spawn(loading);
        } else {
            // At capacity, no plant is added and the upgrade goes to assignNextAgent.
            assignNextAgent(loading);
        }
    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int sound = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                // Skips while the sound is still playing on the stored handle or the cooldown is
                // running, so openings do not overlap.
                if (SoundManager.isSoundPlayingAt(sound, soundHandle) || cooldownTimer.isActive()) {
                    return;
                }

                cooldownTimer.start();
                soundHandle = SoundManager.playLooped(sound, false);
            }
        });
    }

    @Override
    public void onPreInit() {
        String stageName = GameConfigManager.getStageName(getStageIndex());

        // The locked id is the name plus "Locked"; the hut reuses the stage's locked and unlocked
        // ids.
        stageLockedAnimId = PlatformService.stringToId(stageName + "Locked");
        hutUnlockedAnimId = stageUnlockedAnimId = PlatformService.stringToId(stageName);
        hutLockedAnimId = stageLockedAnimId;
    }
}
