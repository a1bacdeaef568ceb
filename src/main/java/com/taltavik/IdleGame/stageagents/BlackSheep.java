/*
 * A Chicken variant that drops black sheep cotton and uses the black sheep skeleton.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;

public class BlackSheep extends Chicken {
    public BlackSheep(int stageNumber, StageAbstract stage) {
        super(stageNumber, stage);
        // Chicken's constructor has already built a chicken-skeleton animation and collision; both
        // are replaced here and the spawn animation restarted on the new skeleton.
        BitmapCacher.loadBlackSheepSkeleton();
        animation = new SkeletonAnimation( this, BitmapCacher.blackSheepSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnAnimId, false, 1);
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.blackSheepCotton);
    }
}
