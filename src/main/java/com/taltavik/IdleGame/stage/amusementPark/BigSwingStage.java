/*
 * A DragonRideStage whose only change is to set one customer per table, the same value
 * DragonRideStage assigns.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;

public class BigSwingStage extends DragonRideStage {
    public BigSwingStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
    }

    @Override
    public void setCustomersPerTable() {
        customersPerTable = 1f;
    }
}
