/*
 * Defines the tomato kind of plant farm on top of BeetrootFarm, supplying tomato animation ids,
 * idle panel, product type and agent limit. The constructor runs the base setup first, then shows
 * the locked top skeleton and stage animation, and reads maxAgents from config. Upgrades add
 * plants one at a time up to the cap. Saving records "tomato" as the stage type after the base
 * data.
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

public class TomatoFarm extends BeetrootFarm {
    /**
     * The ids are computed once, when the class loads, from the tomato animation names.
     */
    public static final int unlockedStageKey =    PlatformService.stringToId("tomatoStage");
    public static final int lockedStageKey =       PlatformService.stringToId("tomatoStageLocked");
    public static final int lockedKey =            PlatformService.stringToId("tomatoLocked");
    public static final int productSkinKey =       PlatformService.stringToId("tomato");
    public TomatoFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        topSkeleton.setAnimation(lockedKey,-1);
        // The plant count and the animalBones index never go past this value, so animalBones needs
        // this many entries.
        maxAgents = GameConfigManager.getMaxAgentCountForKey("tomato");
        initIdlePanel(BitmapCacher.tomatoIdlePanel);
        initBones2();
        playLockedAnimation();
    }


    @Override
    public String getDefaultStageName() {
        return "U";
    }

    @Override
    public void applyProductSkin() {
        topSkeleton.setAnimation(productSkinKey,-1);
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.tomato;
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
            // The new plant takes the bone at the current count and a 1-based number. With 2
            // plants, animalBones[2] gets plant 3.
            Bone b = animalBones[stageAgents.size()];
            stageAgents.add(new Plant(stageAgents.size()+1,this,b, BitmapCacher.tomatoIdlePanel));
            // The last list element is the new plant, so only that one spawns.
            stageAgents.get(stageAgents.size()-1).spawn(showEffect);
        }else{
            // Once maxAgents is reached, upgrades go to assignNextAgent instead of adding plants.
            assignNextAgent(showEffect);
        }

    }

    @Override
    public void saveProgress() {
        super.saveProgress();
        // Written after the base save, so "tomato" is the type kept if both write that key.
        GameStorageManager.setStage(stageIndex, "type", "tomato");
    }


}
