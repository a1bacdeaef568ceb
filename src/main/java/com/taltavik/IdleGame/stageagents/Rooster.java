/*
 * A rooster variant of Chicken that loads the rooster skeleton, builds an axis-aligned collision
 * box from it, plays the spawn animation once, and drops egg_rooster products at its position.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;

public class Rooster extends Chicken {
    public Rooster(int index, StageAbstract stage) {
        super(index, stage);
        BitmapCacher.loadRoosterSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.roosterResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnAnimId, false, 1);
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.egg_rooster);
    }
}
