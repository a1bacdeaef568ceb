/*
 * Defines the chilli kind of plant farm on top of BeetrootFarm, with chilli animation ids, the
 * chilli bitmap as idle panel, the chilijar product type and its own agent limit. The constructor
 * shows the locked state after the base setup. Upgrades fill animalBones one plant at a time up to
 * maxAgents. There is no saveProgress override here, so saving uses the inherited method
 * unchanged.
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

public class ChilliFarm extends BeetrootFarm {
    /**
     * Each animation id is converted once, when the class loads, and is shared by all instances.
     */
    public static final int unlockedStageKey =    PlatformService.stringToId("chilliStage");
    public static final int lockedStageKey =       PlatformService.stringToId("chilliStageLocked");
    public static final int lockedKey =            PlatformService.stringToId("chilliLocked");
    public static final int productSkinKey =       PlatformService.stringToId("chilli");
    public ChilliFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        topSkeleton.setAnimation(lockedKey,-1);
        maxAgents = GameConfigManager.getMaxAgentCountForKey("chilli");
        // The same chilliBitmap is used for the idle panel and for each Plant created in
        // performUpgrade.
        initIdlePanel(BitmapCacher.chilliBitmap);
        initBones2();
        playLockedAnimation();
    }


    @Override
    public String getDefaultStageName() {
        return "=";
    }

    @Override
    public void applyProductSkin() {
        topSkeleton.setAnimation(productSkinKey,-1);
    }

    @Override
    public Product.productType getProductType() {
        // The product type returned here is chilijar, not a raw chilli type.
        return Product.productType.chilijar;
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
            // The bone index equals the plant count before adding. With 3 plants, animalBones[3] gets
            // plant 4, so animalBones needs maxAgents entries.
            Bone b = animalBones[stageAgents.size()];
            stageAgents.add(new Plant(stageAgents.size()+1,this,b, BitmapCacher.chilliBitmap));
            stageAgents.get(stageAgents.size()-1).spawn(showEffect);
        }else{
            // When the farm already holds maxAgents plants, the upgrade is handed to
            // assignNextAgent.
            assignNextAgent(showEffect);
        }

    }

}
