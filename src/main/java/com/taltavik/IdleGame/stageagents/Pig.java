/*
 * A pig variant of Chicken with its own skeleton and collision box, producing pig_dungbottle
 * products at its position.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;

public class Pig extends Chicken {
    public Pig(int index, StageAbstract stage) {
        super(index, stage);
        BitmapCacher.loadPigSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.pigResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnAnimId, false, 1);
        // Moves the right turning point 30 units left and recopies it into targetPoint, so the
        // first walk heads for the shortened point.
        rightTarget.x -= 30f;
        targetPoint.x = rightTarget.x;
        targetPoint.y = rightTarget.y;
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.pig_dungbottle);
    }
}
