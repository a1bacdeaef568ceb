/*
 * A DragonRideStage that seats one customer per table. Its paintAgents draws nothing, which
 * bypasses the skipBaseDraw check entirely.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.gamemanager.Point;

public class CottonCandyStage extends DragonRideStage {

    public CottonCandyStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
    }

    @Override
    public void setCustomersPerTable() {
        customersPerTable = 1;
    }

    @Override
    public void paintAgents(PolygonSpriteBatch ps, Point camera) {
    }

}
