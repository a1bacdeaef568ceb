/*
 * Turns BeetrootFarm into a brinjal stage, with brinjal animation ids, product type and idle
 * panel, and an agent cap read by the config key "brinjal" instead of by the stage index. The
 * constructor repeats the bone setup after changing maxAgents, so the bone array matches the new
 * cap. performUpgrade then spawns Plant agents with the brinjal panel on those bones.
 */
package com.taltavik.IdleGame.stage.plantFarms;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Plant;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class BrinjalFarm extends BeetrootFarm {
    /**
     * Computed once, when the class loads.
     */
    public static final int brinjalStageAnim = PlatformService.stringToId("brinjalStage");
    public static final int brinjalStageLockedAnim = PlatformService.stringToId("brinjalStageLocked");

    public static final int brinjalLockedAnim = PlatformService.stringToId("brinjalLocked");
    public static final int brinjalProductAnim = PlatformService.stringToId("brinjal");

    public BrinjalFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // Runs after the superclass constructor, replacing the top animation, cap, idle panel and
        // bones set there; initBones2 must come after the maxAgents change.
        topSkeleton.setAnimation(brinjalLockedAnim, -1);
        maxAgents = GameConfigManager.getMaxAgentCountForKey("brinjal");
        initIdlePanel(BitmapCacher.brinjalIdlePanel);
        initBones2();
        playLockedAnimation();
    }

    @Override
    public String getDefaultStageName() {
        return "S";
    }

    @Override
    public void applyProductSkin() {
        topSkeleton.setAnimation(brinjalProductAnim, -1);
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.brinjal;
    }

    @Override
    public void playLockedAnimation() {
        animation.setAnimation(brinjalStageLockedAnim, false, -1);
    }

    @Override
    public void playUnlockedAnimation() {
        animation.setAnimation(brinjalStageAnim, false, -1);
    }

    @Override
    public void performUpgrade(boolean playIntro) {
        if(stageAgents.size() < maxAgents) {
            // The agent count picks the next bone; for example, the first plant goes on animal1
            // with index 1, and at the cap the existing agents get the next assignment instead.
            Bone bone = animalBones[stageAgents.size()];
            int index = stageAgents.size() + 1;
            stageAgents.add(new Plant(index, this, bone, BitmapCacher.brinjalIdlePanel));
            ((StageAgent)stageAgents.get(stageAgents.size() - 1)).spawn(playIntro);
        } else {
            assignNextAgent(playIntro);
        }
    }
}
