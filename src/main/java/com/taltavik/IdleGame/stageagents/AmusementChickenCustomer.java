/*
 * A Chicken variant for the amusement stage that animates with the skeleton from
 * BitmapCacher.getNextBoatPooled() and drops a moneybag product.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class AmusementChickenCustomer extends Chicken {
    public AmusementChickenCustomer(int stageNumber, StageAbstract stage) {
        super(stageNumber, stage);
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.moneybag);
    }

    /**
     * Called from the Chicken constructor; the amusement skeleton data is loaded before
     * getNextBoatPooled() is asked for a skeleton.
     */
    @Override
    public void loadAnimation() {
        BitmapCacher.loadAmusementSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.getNextBoatPooled());
    }
}
