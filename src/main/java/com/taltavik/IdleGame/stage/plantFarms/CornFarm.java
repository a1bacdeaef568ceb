/*
 * Defines the corn kind of plant farm on top of BeetrootFarm, with corn animation ids, the corn
 * bitmap, the cornProduct type and its own agent limit. After the base setup, the constructor
 * shows the locked state, reads maxAgents, and builds the panel and bones. Upgrades add one Plant
 * per call up to the cap. With no saveProgress override, saving follows the inherited method.
 */
package com.taltavik.IdleGame.stage.plantFarms;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.Plant;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class CornFarm extends BeetrootFarm {
    /**
     * The ids are computed once, when the class loads, from the corn animation names.
     */
    public static final int unlockedStageKey =    PlatformService.stringToId("cornStage");
    public static final int lockedStageKey =       PlatformService.stringToId("cornStageLocked");
    public static final int lockedKey =            PlatformService.stringToId("cornLocked");
    public static final int productSkinKey =       PlatformService.stringToId("corn");
    public CornFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        topSkeleton.setAnimation(lockedKey,-1);
        maxAgents = GameConfigManager.getMaxAgentCountForKey("corn");
        // cornBitmap is also handed to each Plant in performUpgrade, so the panel and the plants
        // share one image.
        initIdlePanel(BitmapCacher.cornBitmap);
        initBones2();
        playLockedAnimation();
    }


    @Override
    public String getDefaultStageName() {
        return "V";
    }

    @Override
    public void applyProductSkin() {
        topSkeleton.setAnimation(productSkinKey,-1);
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.cornProduct;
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
            // The bone index equals the plant count before adding. With 1 plant, animalBones[1] gets
            // plant 2, so animalBones needs maxAgents entries.
            Bone b = animalBones[stageAgents.size()];
            stageAgents.add(new Plant(stageAgents.size()+1,this,b, BitmapCacher.cornBitmap));
            // Only the newly added plant, the last in the list, is spawned here.
            stageAgents.get(stageAgents.size()-1).spawn(showEffect);
        }else{
            // Once maxAgents plants exist, further upgrades go to assignNextAgent.
            assignNextAgent(showEffect);
        }

    }

}
