/*
 * A sheep variant of Chicken that loads the sheep skeleton, builds an axis-aligned collision box
 * from it, plays the spawn animation once, and drops cotton products at its position.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;

public class Sheep extends Chicken {
    public Sheep(int index, StageAbstract stage) {
        super(index, stage);
        BitmapCacher.loadSheepSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.sheepResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnAnimId, false, 1);
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.cotton);
    }
}
