/*
 * A DragonRideStage that draws agents through the base class. It treats a customer as seated once
 * the customer's x position is within 3 units of the food bone's world x.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.AmusementRestaurantCustomer;
import com.taltavik.IdleGame.stageagents.Customer;

public class TeacupRideStage extends DragonRideStage {
    public TeacupRideStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // The bone named food in the stage skeleton, which isAtSeat reads on every check. If the
        // bone is missing, this stays null and getWorldX throws NullPointerException.
        foodBone = animation.spineSkeleton.skeleton.findBone("food");
        skipBaseDraw = false;
    }

    //dummy getter for anonymous classes to access foodbone
    public static Bone getFoodBone(TeacupRideStage ts){
        return ts.foodBone;
    }

    @Override
    public Customer createCustomer() {
        return new AmusementRestaurantCustomer(0, this) {
            @Override
            public boolean isAtSeat() {
                // Compares only x. For example, position.x 101 against a bone at 99 differs by 2
                // and counts as seated, while 103 does not.
                return Math.abs(position.x - getFoodBone(TeacupRideStage.this).getWorldX()) < 3;
            }
        };
    }
}
