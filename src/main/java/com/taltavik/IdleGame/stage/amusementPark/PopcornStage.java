/*
 * Uses DragonRideStage unchanged: one customer per table and moneybag products.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;

public class PopcornStage extends DragonRideStage {
    public PopcornStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
    }
}
