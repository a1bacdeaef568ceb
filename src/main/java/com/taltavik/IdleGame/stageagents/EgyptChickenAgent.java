/*
 * Chicken variant that loads the Egypt chicken skeleton and spawns whatever product type the stage
 * reports, instead of one fixed product.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class EgyptChickenAgent extends Chicken {

    public EgyptChickenAgent(int id, StageAbstract stage) {
        super(id, stage);


    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }

    @Override
    public void loadAnimation() {
        BitmapCacher.loadEgyptChickenAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.getEgyptChickenResources());
    }
}
