/*
 * Changes only how a RollercoasterStage upgrade creates agents. Below maxAgents it appends a
 * CarDashCustomer that attaches itself to the inherited customer slot on every spawn; at the cap
 * it falls back to assignNextAgent.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.CarDashCustomer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.platform.SpineSkeleton;

public class CarDashStage extends RollercoasterStage {

    public CarDashStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
    }

    @Override
    public void performUpgrade(boolean matchCost) {
        if (stageAgents.size() < maxAgents) {
            // Each CarDash customer gets an id of size + 1 and calls SpineSkeleton.attachToSlot with itself
            // before the base spawn runs.
            stageAgents.add(new CarDashCustomer(stageAgents.size() + 1, this) {
                @Override
                public void spawn(boolean collectProduct) {
                    SpineSkeleton.attachToSlot(customerSlot, this);
                    super.spawn(collectProduct);
                }
            });
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(matchCost);
        } else {
            assignNextAgent(matchCost);
        }
    }
}
