/*
 * Turns BeetrootFarm into a capsicum stage, with its own animation ids, product type and idle
 * panel, and an agent cap read by the config key "capsicum". The constructor overrides the top
 * animation, cap, panel and bones that the superclass set, and performUpgrade spawns capsicum
 * Plant agents on those bones. Saving also records "capsicum" as the stage's type.
 */
package com.taltavik.IdleGame.stage.plantFarms;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Plant;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class CapcicumFarm extends BeetrootFarm {

    public static final int capsicumStageAnim = PlatformService.stringToId("capsicumStage");
    public static final int capsicumStageLockedAnim = PlatformService.stringToId("capsicumStageLocked");

    public static final int capsicumLockedAnim = PlatformService.stringToId("capsicumLocked");
    public static final int capsicumProductAnim = PlatformService.stringToId("capsicum");

    public CapcicumFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // maxAgents changes after the superclass has already built animalBones, so initBones2 runs
        // again and resizes the array to the new cap before the locked animation is shown.
        topSkeleton.setAnimation(capsicumLockedAnim, -1);
        maxAgents = GameConfigManager.getMaxAgentCountForKey("capsicum");
        initIdlePanel(BitmapCacher.capsicumIdlePanel);
        initBones2();
        playLockedAnimation();
    }

    @Override
    public String getDefaultStageName() {
        return "]";
    }

    @Override
    public void applyProductSkin() {
        topSkeleton.setAnimation(capsicumProductAnim, -1);
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.capsicum;
    }

    @Override
    public void playLockedAnimation() {
        animation.setAnimation(capsicumStageLockedAnim, false, -1);
    }

    @Override
    public void playUnlockedAnimation() {
        animation.setAnimation(capsicumStageAnim, false, -1);
    }

    @Override
    public void performUpgrade(boolean playIntro) {
        if(stageAgents.size() < maxAgents) {
            // The next bone's position equals the current agent count; for example, with 2 plants
            // the third uses animal3 and index 3. At the cap, assignNextAgent is used instead.
            Bone bone = animalBones[stageAgents.size()];
            int index = stageAgents.size() + 1;
            stageAgents.add(new Plant(index, this, bone, BitmapCacher.capsicumIdlePanel));
            ((StageAgent)stageAgents.get(stageAgents.size() - 1)).spawn(playIntro);
        } else {
            assignNextAgent(playIntro);
        }
    }

    @Override
    public void saveProgress() {
        // The type entry is written after the inherited save data for the same stage index.
        super.saveProgress();
        GameStorageManager.setStage(stageIndex, "type", "capsicum");
    }
}
