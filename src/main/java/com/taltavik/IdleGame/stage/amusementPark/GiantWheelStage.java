/*
 * A DragonRideStage that seats two customers per table and sets both chair and table name offsets
 * to 6. Its customers attach to the customer slot in the same way as DragonRideStage's. While
 * seated, a customer tracks the parent bone's world position and rotation and scales its root bone
 * by the bone's horizontal scale.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stageagents.AmusementRestaurantCustomer;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GiantWheelStage extends DragonRideStage {
    public GiantWheelStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
    }

    @Override
    public void setCustomersPerTable() {
        customersPerTable = 2;
    }

    @Override
    public void initHook() {
        chairNameOffset = 6;
        tableNameOffset = 6;
    }

    @Override
    public Customer createCustomer() {
        return new AmusementRestaurantCustomer(0,this){
            // Holds the root bone's scaleX as captured in sitAt. followParentBone multiplies it by
            // the parent bone's scale while seated and restores it when there is no parent.
            public float baseSpeed = 1f;
            @Override
            public void leaveSeat() {
                super.leaveSeat();
                SpineSkeleton.detachFromSlot(customerSlot, this);
                parentBone = null;
            }
            @Override
            public void resetAnimation() {
                super.resetAnimation();
                SpineSkeleton.detachFromSlot(customerSlot, this);
                parentBone = null;
            }
            @Override
            public void sitAt(Bone b,CustomerChair chair){
                // Must run before super.sitAt, because followParentBone later overwrites the root
                // scale and needs this value both to scale from and to restore.
                baseSpeed = animation.spineSkeleton.skeleton.getRootBone().getScaleX();
                super.sitAt(b,chair);
                SpineSkeleton.attachToSlot(customerSlot, this);
                seatOffset = PlatformService.randomFloat(-0.1f,0.1f);
            }

            @Override
            public void followParentBone() {
                if (parentBone != null) {
                    position.x = parentBone.getWorldX();
                    position.y = parentBone.getWorldY();
                    // Scales the captured speed by the absolute value of parentBone.getScaleX(), e.g.
                    // baseSpeed 1 and getScaleX() = -0.5 give 0.5.
                    animation.spineSkeleton.skeleton.getRootBone().setScale(baseSpeed * (float) Math.abs(parentBone.getScaleX()));

                    // Takes the negative of the parent bone's world X rotation, so 30 degrees
                    // becomes -30.
                    rotation = -parentBone.getWorldRotationX();
                }
                else {
                    // With no parent bone, the root scale returns to baseSpeed, which undoes the
                    // seated scaling. Before the first sitAt, baseSpeed is 1.
                    animation.spineSkeleton.skeleton.getRootBone().setScale(baseSpeed);
                }
            }
        };
    }
}
