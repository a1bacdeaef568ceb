/*
 * A Chicken variant whose skeleton is looked up by the name of the stage at its stage index, and
 * which drops whatever product type the stage reports.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class SnowChickenAgent extends Chicken {

    public SnowChickenAgent(int index, StageAbstract stage) {
        super(index, stage);
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }

    @Override
    public void loadAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.getSnowChicken(GameConfigManager.getStageName(stage.getStageIndex())));
    }
}
