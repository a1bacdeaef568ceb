/*
 * Uses RollercoasterStage unchanged: slot-attached customers, amusement skeletons and the
 * cooldown-gated spawn sound.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;

public class WaterRideStage extends RollercoasterStage {
    public WaterRideStage(Bank bank, WareHouse warehouse, int stageIndex){
        super(bank,warehouse,stageIndex);
    }
}
