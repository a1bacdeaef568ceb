/*
 * A Chicken variant that drops whatever product type its stage reports and animates with the beach
 * chicken skeleton.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class BeachChickenCustomer extends Chicken {

    public BeachChickenCustomer(int stageNumber, StageAbstract stage) {
        super(stageNumber, stage);
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }

    /**
     * No load call runs first; the cached beachChickenSkeleton field is used as it stands.
     */
    @Override
    public void loadAnimation()
    {
        animation = new SkeletonAnimation( this, BitmapCacher.beachChickenSkeleton);
    }
}
