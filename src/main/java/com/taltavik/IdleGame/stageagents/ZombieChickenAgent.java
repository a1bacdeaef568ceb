package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.zombie.ZombieStage;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

/**
 * Same walking cycle as Chicken, but twice as long (1200), with a zombie skeleton, and it drops
 * antidote.
 */
public class ZombieChickenAgent extends Chicken {

    public ZombieChickenAgent(int pID, StageAbstract gameObject) {
        super(pID, gameObject);
        cycleLength = 1200;
        // Speed is recomputed because the parent constructor used the old cycleLength. Half a
        // cycle covers the farm width, e.g. width 600 gives 600 / 600 = 1.
        speed = farm.getFarmWidth() / (cycleLength / 2f);
        updateVelocity();
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.antidote);
    }

    @Override
    public void loadAnimation() {
        // The stage must be a ZombieStage or this cast fails.
        animation = new SkeletonAnimation(this, BitmapCacher.getZombie(((ZombieStage) this.stage).crystalLevel));
    }
}
