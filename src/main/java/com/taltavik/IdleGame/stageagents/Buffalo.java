/*
 * A Cow variant that rebuilds its animation and collision on the buffalo skeleton, sits at a
 * bone's world position and drops buffalo milk, with the inherited upgrade and delayed-update
 * hooks replaced by no-ops.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class Buffalo extends Cow {
    public static final int idleAnimId2 = PlatformService.stringToId("idle");
    public static final int idle1AnimId2 = PlatformService.stringToId("idle1");
    public static final int actionAnimId2 = PlatformService.stringToId("action");

    public Bone bone;
    public NumberPool idlePool2;


    public Buffalo(int stageNumber, StageAbstract stage, Bone bone) {
        super(stageNumber, stage, bone);
        BitmapCacher.loadBuffaloSkeleton();
        animation = new SkeletonAnimation( this, BitmapCacher.buffaloSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        idlePool2 = new NumberPool<Integer>(new Integer[]{idleAnimId2, idle1AnimId2});
        // The first animation is one of the two idle ids handed out by the pool.
        animation.setAnimation((Integer) idlePool2.acquire(), false, 1);
        this.cycleLength = 600;
        // 600 / 60 gives a delay timer duration of 10, started at the end of the constructor.
        this.delayTimer = new Timer(cycleLength / 60f);
        this.bone = bone;
        position.x = bone.getWorldX();
        position.y = bone.getWorldY();
        this.delayTimer.start();
    }

    /**
     * Both hooks are overridden empty, so the Cow versions never run for a buffalo.
     */
    @Override
    public void applyUpgrade()  {

    }
    @Override
    public void dropMilk(){
        stage.spawnProduct(position.x, position.y, Product.productType.milk_buffalo);
    }
    @Override
    public void delayedUpdate() {
    }
}
