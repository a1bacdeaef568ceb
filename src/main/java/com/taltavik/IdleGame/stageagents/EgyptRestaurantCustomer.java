package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class EgyptRestaurantCustomer extends Customer {


    public Slot customerSlot;


    public EgyptRestaurantCustomer(int id, Restaurant stage) {
        super(id, stage);
        // A facingSign of -1 mirrors every facingDirection that updateCustomer computes.
        facingSign = -1;
        customerSlot = stage.animation.spineSkeleton.skeleton.c("customer");
    }

    @Override
    public void leaveSeat() {
        super.leaveSeat();
        // Undoes the customerSlot.b(this) call made in sitAt once the customer leaves.
        customerSlot.m(this);
        parentBone = null;

    }

    @Override
    public void createAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.getEgyptCustomerResources());
    }

    @Override
    public void resetAnimation() {
        super.resetAnimation();
        customerSlot.m(this);
        parentBone = null;
    }

    @Override
    public void sitAt(Bone bone, CustomerChair chair) {
        super.sitAt(bone, chair);
        customerSlot.b(this);
        // Adds a random vertical offset of up to ±0.1 to seatBone.p() while walking, so customers
        // at the same seat don't line up exactly.
        seatOffset = PlatformService.getRandomFloat(-0.1f, 0.1f);
    }
}
