/*
 * A DragonRideStage that lets the base class paint agents. Its customers get their front waiting
 * and table animation ids from names with the fixed stage9_ prefix. Seating clears the parent bone
 * first and then adds a random seat offset.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stageagents.AmusementRestaurantCustomer;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.platform.PlatformService;

public class HorseRideStage extends DragonRideStage {
    public HorseRideStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // Set after super returns, so DragonRideStage's paintAgents calls the base drawing for
        // this stage.
        skipBaseDraw = false;
    }

    @Override
    public Customer createCustomer() {
        return new AmusementRestaurantCustomer(0,this){
            @Override
            public void initExtra() {
                // Each id is derived from stage9_ joined to an animation name, e.g.
                // stage9_front_table_exit. Only the front-facing waiting and table animations are
                // overridden here.
                frontWaitingIdle1AnimId = PlatformService.stringToId("stage9_" + "front_waiting_idle1");
                frontWaitingIdle2AnimId = PlatformService.stringToId("stage9_" + "front_waiting_idle2");
                frontWaitingIdle3AnimId = PlatformService.stringToId("stage9_" + "front_waiting_idle3");

                frontTableSittingAnimId = PlatformService.stringToId("stage9_" + "front_table_sitting");
                frontTableOrderAnimId = PlatformService.stringToId("stage9_" + "front_table_order");
                frontTableIdle1AnimId = PlatformService.stringToId("stage9_" + "front_table_idle1");
                frontTableIdle2AnimId = PlatformService.stringToId("stage9_" + "front_table_idle2");
                frontTableHappyAnimId = PlatformService.stringToId("stage9_" + "front_table_happy");
                frontTableExitAnimId = PlatformService.stringToId("stage9_" + "front_table_exit");
            }

            @Override
            public void sitAt(Bone b,CustomerChair chair){
                // parentBone is cleared before the base sitAt. This customer never calls
                // SpineSkeleton.attachToSlot or detachFromSlot, unlike the DragonRideStage customer.
                parentBone = null;
                super.sitAt(b,chair);
                // Adds a random offset between -0.1 and 0.1 after the base seating, as the other
                // ride customers do.
                seatOffset = PlatformService.randomFloat(-0.1f,0.1f);
            }
        };
    }
}
