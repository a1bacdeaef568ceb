/*
 * A fish variant of Chicken that swaps in a fish skeleton and collision box, picks a colour
 * attachment by random number, and recentres its patrol targets on the stage grid. It drops oil.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class Fish extends Chicken {

    public Fish(int index, StageAbstract stage) {
        super(index, stage);
        BitmapCacher.loadFishSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.fishResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        animation.setAnimation(spawnAnimId, false, 1);

        // Any value other than 1 or 2 gives the orange fish.
        int rnd = PlatformService.randomInt(0, 3);
        switch (rnd) {
            case 0:
                animation.spineSkeleton.skeleton.setAttachment("fish", "OrangeFish/OrangeFish");
                break;
            case 1:
                animation.spineSkeleton.skeleton.setAttachment("fish", "PinkFish/PinkFish");
                break;
            case 2:
                animation.spineSkeleton.skeleton.setAttachment("fish", "PurpleFish/PurpleFish");
                break;
            default:
                animation.spineSkeleton.skeleton.setAttachment("fish", "OrangeFish/OrangeFish");
                break;
        }

        stage.updateAnimAndCollOnReset();
        float gridWidth = stage.getGridWidth();
        Point centrePoint = stage.getCenterPoint();
        // The targets span the grid width around the centre at the current height. With centre x
        // 400 and width 200, right is 500 and left is 280, because the left end is pushed a
        // further 20 out.
        rightTarget = new Point(centrePoint.x + gridWidth / 2f, position.y);
        leftTarget.x = centrePoint.x - gridWidth / 2f - 20f;
        targetPoint = new Point();
        // The coordinates are copied, so the fish first heads toward the right target.
        targetPoint.x = rightTarget.x;
        targetPoint.y = rightTarget.y;
    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, Product.productType.oil);
    }
}
