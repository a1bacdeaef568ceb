/*
 * Turns BeetrootFarm into an office stage, where the configured stage name selects the product
 * type, the worker art and the animation ids, while the shared office skeletons come from
 * BitmapCacher. Workers are OfficePlantWorker agents placed on the inherited animal bones. On the
 * stage named officeStage9, the farmer (built on the office boss skeleton) is attached to the
 * stage animation's customer slot each time it is positioned or the level reloads. That slot is
 * cleared on deallocate, and for that stage paintAgents draws the workers only.
 */
package com.taltavik.IdleGame.stage.office;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.plantFarms.BeetrootFarm;
import com.taltavik.IdleGame.stageagents.Farmer;
import com.taltavik.IdleGame.stageagents.OfficePlantWorker;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class OfficePlantStage extends BeetrootFarm {

    /**
     * Resolved from the stage name plus "Product", so the enum must contain that constant or
     * valueOf throws IllegalArgumentException.
     */
    public Product.productType productType;
    public boolean isOfficeStage9=false;
    public Slot customerSlot ;
    public OfficePlantStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // maxAgents and animalBones are set again after the superclass constructor; initBones2
        // sizes the bone array from the fresh maxAgents through resetAnimalCount.
        stageKey = GameConfigManager.getStageName(stageIndex);
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        maxAgents = GameConfigManager.getMaxAgentCount(this.stageIndex);
        initBones2();
        playLockedAnimation();
        productType = Product.productType.valueOf(GameConfigManager.getStageName(getStageIndex())+"Product");

        // Only officeStage9 looks up the customer slot; on every other stage customerSlot stays
        // null.
        isOfficeStage9=GameConfigManager.getStageName(stageIndex).equals("officeStage9");
        if(isOfficeStage9) {
            customerSlot = animation.spineSkeleton.skeleton.findSlot("customer");
        }
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public void onUpdateHook() {
        // Reads the pending agent's skeleton resources, so a pending agent must exist whenever
        // this hook runs.
        initIdlePanel(pendingAgent.animation.spineSkeleton.resources);
    }

    @Override
    public void applyDefaultSkin() {
    }

    @Override
    public void applyProductSkin() {
        topSkeleton.setAnimation(hutUnlockedAnimId, -1);
    }

    @Override
    public Product.productType getProductType() {
        return productType;
    }

    @Override
    public void playLockedAnimation() {
        animation.setAnimation(stageLockedAnimId, false, -1);
    }

    @Override
    public String getSubtitle() {
        String stageName = GameConfigManager.getStageName(getStageIndex());
        StringBuilder subtitle = new StringBuilder(stageName);
        // Inserts a slash before "Stage", so "officeStage9" becomes "office/Stage9"; a name
        // without "Stage" gives index -1 and the insert throws.
        subtitle.insert(stageName.indexOf("Stage"), "/");

        return subtitle.toString();
    }

    @Override
    public void playUnlockedAnimation() {
        animation.setAnimation(stageUnlockedAnimId, false, -1);
    }

    @Override
    public void createFarmer() {
        // An anonymous Farmer that loads the office resources and uses the boss skeleton; on
        // officeStage9, each position change reattaches it to the customer slot.
        farmer = new Farmer(this) {
            @Override
            public void initSkeleton() {
                BitmapCacher.loadOfficeResources();
                skeleton = new SpineSkeleton(this, BitmapCacher.getOfficeBoss());
            }

            @Override
            public void setPosition(float pointX, float pointY) {
                super.setPosition(pointX, pointY);
                if(isOfficeStage9) SpineSkeleton.attachToSlot(customerSlot, OfficePlantStage.this.farmer);
            }
        };
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadOfficeSkeletons();
        topSkeleton =  new SpineSkeleton(this, BitmapCacher.officeTopSkeleton);
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadOfficeBottom();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.officeBottomSkeleton);
        bottomSkeleton.setAnimation(pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }


    @Override
    public void initAnimation() {
        BitmapCacher.loadOfficeSkeletons();
        BitmapCacher.loadOfficeAnimations();
        animation = new SkeletonAnimation(this, BitmapCacher.officeStageAnimation);
    }


    @Override
    public void performUpgrade(boolean playIntro) {
        if (stageAgents.size() < maxAgents) {
            // The current agent count picks the bone, so agent n sits on bone animal(n);
            // animalBones holds maxAgents entries, which keeps the index in range.
            Bone bone = animalBones[stageAgents.size()];
            int index = stageAgents.size() + 1;
            String name = GameConfigManager.getStageName(stageIndex);
            // Worker art is looked up by the full stage name, not by its prefix.
            stageAgents.add(new OfficePlantWorker(index, this, bone, BitmapCacher.getOfficeWorker(name)));
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(playIntro);
        } else {
            assignNextAgent(playIntro);
        }
    }


    @Override
    public void onStageOpened() {
        // Uses the same main-thread, cooldown-guarded loop as the plant stages, but plays the
        // spawn sound.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                if (SoundManager.isSoundPlayingAt(soundId, soundHandle) || cooldownTimer.isActive())
                    return;

                cooldownTimer.start();
                soundHandle = SoundManager.playLooped(soundId, false);
            }
        });
    }

    @Override
    public void deallocate() {
        // The customer slot is emptied before the superclass releases the stage.
        if(isOfficeStage9)SpineSkeleton.clearSlot(customerSlot);
        super.deallocate();
    }

    @Override
    public void paintAgents(PolygonSpriteBatch g, Point shift) {
        // On officeStage9 the farmer lives in the customer slot, so only the workers are painted;
        // otherwise BeetrootFarm places the farmer among them by Y.
        if(isOfficeStage9) {
            for (int i = 0; i < stageAgents.size(); i++) {
                ((StageAgent) stageAgents.get(i)).paint(g, shift);
            }

        } else  super.paintAgents(g,shift);
    }



    @Override
    public void onLevelLoaded() {
        // The superclass rebuilds the agents first; then the customer slot is emptied and the
        // farmer attached again.
        super.onLevelLoaded();
        if(isOfficeStage9) {
            SpineSkeleton.clearSlot(customerSlot);
            SpineSkeleton.attachToSlot(customerSlot, farmer);
        }
    }

    @Override
    public void onPreInit() {
        String stageName= GameConfigManager.getStageName(getStageIndex());
        stageLockedAnimId = PlatformService.stringToId(stageName+"Locked");
        // As in the other stages, the hut shares the stage's locked and unlocked animation ids.
        stageUnlockedAnimId = PlatformService.stringToId(stageName);;

        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }
}
