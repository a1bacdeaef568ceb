/*
 * Defines the cauliflower kind of plant farm on top of BeetrootFarm, replacing its animation ids,
 * idle panel bitmap, product type and agent limit. The constructor runs the base setup first. It
 * then shows the locked top skeleton, reads maxAgents from config, and builds the panel and bones
 * before the locked stage animation plays. Each upgrade adds one Plant until the cap is reached,
 * and after that upgrades go to assignNextAgent.
 */
package com.taltavik.IdleGame.stage.plantFarms;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Plant;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class CauliflowerFarm extends BeetrootFarm {
    /**
     * These ids are computed once, when the class loads, from the cauliflower animation names.
     */
    public static final int unlockedStageKey =    PlatformService.stringToId("cauliflowerStage");
    public static final int lockedStageKey =       PlatformService.stringToId("cauliflowerStageLocked");
    public static final int lockedKey =            PlatformService.stringToId("cauliflowerLocked");
    public static final int productSkinKey =       PlatformService.stringToId("cauliflower");
    public CauliflowerFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        topSkeleton.setAnimation(lockedKey,-1);
        // The config key here is a plain string, so it must match the config entry exactly, or the
        // cap comes from whatever the lookup returns for an unknown key.
        maxAgents = GameConfigManager.getMaxAgentCountForKey("cauliflower");
        initIdlePanel(BitmapCacher.cauliflowerIdlePanel);
        initBones2();
        playLockedAnimation();
    }


    @Override
    public String getDefaultStageName() {
        return "X";
    }

    @Override
    public void applyProductSkin() {
        topSkeleton.setAnimation(productSkinKey,-1);
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.cauliflower;
    }

    @Override
    public  void playLockedAnimation()
    {
        animation.setAnimation(lockedStageKey,false,-1);
    }
    @Override
    public  void playUnlockedAnimation()
    {
        animation.setAnimation(unlockedStageKey,false,-1);
    }

    @Override
    public void performUpgrade(boolean showEffect) {

        if(stageAgents.size()<maxAgents)
        {
            // The bone index equals the plant count before adding, and the plant number is one
            // higher. With 0 plants, animalBones[0] gets plant 1.
            Bone b = animalBones[stageAgents.size()];
            stageAgents.add(new Plant(stageAgents.size()+1,this,b, BitmapCacher.cauliflowerIdlePanel));
            // The last list entry is the plant just added, so only that plant spawns.
            stageAgents.get(stageAgents.size()-1).spawn(showEffect);
        }else{
            assignNextAgent(showEffect);
        }

    }
    @Override
    public void saveProgress() {
        super.saveProgress();
        // This is written after the base save, so if the base writes "type", it is overwritten
        // with "cauliflower".
        GameStorageManager.setStage(stageIndex, "type","cauliflower");
    }
}
