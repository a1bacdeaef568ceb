/*
 * A restaurant Customer that starts with facingSign -1, animates with the skeleton from
 * BitmapCacher.getNextBoatPooled(), sits with a small random offset and copies its parent bone's
 * world transform.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class AmusementRestaurantCustomer extends Customer{
    public AmusementRestaurantCustomer(int stageNumber, Restaurant stage) {
        super(stageNumber, stage);
        this.facingSign=-1;
    }

    @Override
    public void createAnimation() {
        BitmapCacher.loadAmusementSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.getNextBoatPooled());
    }
    /**
     * Each seating draws a fresh seatOffset between -0.1 and 0.1, set after super.sitAt has run.
     */
    @Override
    public void sitAt(Bone anchor, CustomerChair owner) {
        super.sitAt(anchor,owner);
    seatOffset = PlatformService.randomFloat(-0.1f,0.1f);
}

    @Override
    public void followParentBone() {
        // With no parent bone the transform is left as it was; otherwise position takes the bone's
        // world point and rotation its negated world X rotation.
        if(parentBone!=null){

            position.x= parentBone.getWorldX();
            position.y=parentBone.getWorldY();
            rotation = -parentBone.getWorldRotationX();
        }

    }

}
