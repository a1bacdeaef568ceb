/*
 * Farmer variant with a work limit of 3 that uses the Egypt farmer skeleton and shows, in its
 * "product" slot, the attachment named after the current stage.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.SpineSkeleton;

public class EgyptFarmer extends Farmer {

    public EgyptFarmer(StageAbstract stage) {
        super(stage);
        maxWorkCount = 3;
    }

    @Override
    public void initSkeleton() {
        BitmapCacher.loadEgyptFarmerAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.egyptFarmerResources);

        // The attachment name comes from the stage name, so the skeleton must contain one
        // attachment per stage that uses this farmer.
        skeleton.skeleton.setAttachment("product", GameConfigManager.getStageName(stage.getStageIndex()));

    }

}
