/*
 * Beach stage that keeps BeachJetskiStage's behaviour and swaps only the skeleton for its
 * customers and idle panel to the beach surfboy sail skeleton.
 */
package com.taltavik.IdleGame.stage.beach;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.BeachChickenCustomer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class BeachSurfSailStage extends BeachJetskiStage {
    public BeachSurfSailStage(Bank idleGameBank, WareHouse warehouse, int stageId) {
        super(idleGameBank, warehouse, stageId);
    }

    @Override
    public StageAgent createCustomer() {
        // The inherited performUpgrade builds every new agent through this method, numbering it
        // one past the current count.
        return new BeachChickenCustomer(this.stageAgents.size() + 1, this) {
            @Override
            public void loadAnimation() {
                this.animation = new SkeletonAnimation(this, BitmapCacher.beachSurfboySailSkeleton);
            }
        };
    }

    @Override
    public void loadAssets() {
        // The sail skeleton must be cached before initIdlePanel reads it.
        BitmapCacher.loadBeachSurfboySailSkeleton();
        initIdlePanel(BitmapCacher.beachSurfboySailSkeleton);
    }
}
