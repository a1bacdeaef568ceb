/*
 * Beach stage that keeps all of BeachJetskiStage's behaviour and replaces only two hooks, so that
 * new customers and the idle panel both use the beach boat skeleton.
 */
package com.taltavik.IdleGame.stage.beach;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.BeachChickenCustomer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class BeachBoatStage extends BeachJetskiStage {
    public BeachBoatStage(Bank idleGameBank, WareHouse warehouse, int stageId) {
        super(idleGameBank, warehouse, stageId);
    }

    @Override
    public StageAgent createCustomer() {
        // The inherited performUpgrade calls this for each new agent and numbers it one past the
        // current agent count.
        return new BeachChickenCustomer(this.stageAgents.size() + 1, this) {
            @Override
            public void loadAnimation() {
                this.animation = new SkeletonAnimation(this, BitmapCacher.beachBoatSkeleton);
            }
        };
    }

    @Override
    public void loadAssets() {
        // The skeleton is cached first because initIdlePanel reads the cached field right after.
        BitmapCacher.loadBeachBoatSkeleton();
        initIdlePanel(BitmapCacher.beachBoatSkeleton);
    }
}
