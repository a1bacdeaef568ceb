/*
 * Runs a casino stage on top of the beetroot-farm plant logic, but draws it through the single
 * casino stage skeleton. Skins, the idle panel, bottom-skeleton setup and top and bottom painting
 * are all empty overrides. The product slot bone is found on the stage animation itself, and agent
 * positions come from animalBones, set up by initBones2. Each upgrade adds a CasinoPlantCustomer
 * on the next bone until maxAgents, with casinoStage1 using its own customer resources. Animation
 * ids and the product type are derived from the configured stage name.
 */
package com.taltavik.IdleGame.stage.casino;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.plantFarms.BeetrootFarm;
import com.taltavik.IdleGame.stageagents.CasinoPlantCustomer;
import com.taltavik.IdleGame.stageagents.Farmer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CasinoPlantStage extends BeetrootFarm {

    public Product.productType productType;

    public CasinoPlantStage(Bank bank, WareHouse warehouse, int stageID) {
        super(bank, warehouse, stageID);

        // Replaces the agent limit with the configured count, which also bounds how many
        // animalBones entries performUpgrade reads.
        this.maxAgents = GameConfigManager.getMaxAgentCount(this.stageIndex);
        this.stageKey = GameConfigManager.getStageName(stageID);

        // Bones must be set up before any upgrade indexes animalBones. The locked animation needs
        // animation to have been created already.
        initBones2();
        playLockedAnimation();

        // Throws IllegalArgumentException unless an enum constant named stage name plus "Product"
        // exists.
        productType = Product.productType.valueOf(GameConfigManager.getStageName(stageID) + "Product");
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public void applyProductSkin() {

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
        // Inserts a slash before "Stage", so "casinoStage1" becomes "casino/Stage1". This throws
        // if the name has no "Stage".
        sb.insert(stageName.indexOf("Stage"), "/");
        return sb.toString();
    }

    @Override
    public void applySecondarySkin() {

    }

    @Override
    public void playUnlockedAnimation(){
        animation.setAnimation(stageUnlockedAnimId, false, -1);
    }

    @Override
    public void createFarmer() {
        // Anonymous Farmer subclass that only swaps in the generic farmer skeleton resources.
        farmer = new Farmer(this) {
            @Override
            public void initSkeleton() {
                skeleton = new SpineSkeleton(this, BitmapCacher.getFarmerResources());
            }
        };
    }

    @Override
    public void applyDefaultSkin() {

    }

    @Override
    public void initProductSkeleton() {
        // No separate product skeleton is built; the slot bone is taken from the stage animation,
        // so animation must already exist.
        productSlotBone = animation.spineSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initBottomSkeleton() {

    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadCasinoStageSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.casinoStageResources);
    }

    @Override
    public void performUpgrade(boolean loading) {
        if (this.stageAgents.size() < maxAgents) {
            // The agent count doubles as the bone index: the third customer (size 2) sits on
            // animalBones[2] and gets id 3. animalBones therefore needs at least maxAgents
            // entries.
            Bone bone = animalBones[this.stageAgents.size()];
            int ID = this.stageAgents.size() + 1;
            // Only the exact name "casinoStage1" selects its dedicated customer resources; every
            // other casino stage uses the shared set.
            if(GameConfigManager.getStageName(stageIndex).equals("casinoStage1")){
                this.stageAgents.add(new CasinoPlantCustomer(ID, this, bone, BitmapCacher.getCasinoStage1CustomerResources()));
            } else {
                this.stageAgents.add(new CasinoPlantCustomer(ID, this, bone, BitmapCacher.getCasinoCustomerResources()));
            }
            ((StageAgent) this.stageAgents.get(this.stageAgents.size() - 1)).spawn(loading);
        } else {
            // At capacity, no customer is added and the upgrade goes to assignNextAgent.
            assignNextAgent(loading);
        }

    }

    @Override
    public void paintIdlePanel(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void paintTopSkeleton(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

    }

    @Override
    public void paintBottomSkeleton(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

    }

    @Override
    public void updatePanelFromBone(Bone bone) {

    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int sound = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                // Skips while the sound is still playing on the stored handle or the cooldown
                // runs, so repeated openings do not overlap.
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

        // "casinoStage2" yields locked id "casinoStage2Locked" and unlocked id "casinoStage2"; the
        // hut reuses both values.
        stageLockedAnimId = PlatformService.stringToId(stageName + "Locked");
        hutUnlockedAnimId = stageUnlockedAnimId = PlatformService.stringToId(stageName);
        hutLockedAnimId = stageLockedAnimId;
    }
}
