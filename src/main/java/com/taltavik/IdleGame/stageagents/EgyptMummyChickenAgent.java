package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class EgyptMummyChickenAgent extends Chicken {

    public EgyptMummyChickenAgent(int id, StageAbstract stage) {
        super(id, stage);
        // Set after super, so speed is recomputed. Example: farm width 300, cycle 1200, gives
        // speed 0.5, half the 600-cycle rate.
        cycleLength = 1200;
        speed = farm.getFarmWidth() / (cycleLength / 2f);
        slowFactor = 4f;
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }

    @Override
    public void loadAnimation() {
        BitmapCacher.loadEgyptChickenAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.getEgyptMummyChickenResources());
    }
}
