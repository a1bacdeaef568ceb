package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EgyptRestaurantCustomer extends Customer {


    public Slot customerSlot;


    public EgyptRestaurantCustomer(int id, Restaurant stage) {
        super(id, stage);
        // A facingSign of -1 mirrors every facingDirection that updateCustomer computes.
        facingSign = -1;
        customerSlot = stage.animation.spineSkeleton.skeleton.findSlot("customer");
    }

    @Override
    public void leaveSeat() {
        super.leaveSeat();
        // Undoes the SpineSkeleton.attachToSlot(customerSlot, this) call made in sitAt once the customer leaves.
        SpineSkeleton.detachFromSlot(customerSlot, this);
        parentBone = null;

    }

    @Override
    public void createAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.getEgyptCustomerResources());
    }

    @Override
    public void resetAnimation() {
        super.resetAnimation();
        SpineSkeleton.detachFromSlot(customerSlot, this);
        parentBone = null;
    }

    @Override
    public void sitAt(Bone bone, CustomerChair chair) {
        super.sitAt(bone, chair);
        SpineSkeleton.attachToSlot(customerSlot, this);
        // Adds a random vertical offset of up to ±0.1 to seatBone.getWorldY() while walking, so customers
        // at the same seat don't line up exactly.
        seatOffset = PlatformService.randomFloat(-0.1f, 0.1f);
    }
}
