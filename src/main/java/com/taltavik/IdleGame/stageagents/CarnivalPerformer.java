/*
 * A Chicken variant that drops its stage's product type and picks its skeleton by the carnival
 * stage's number.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.carnival.CarnivalStage;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class CarnivalPerformer extends Chicken {
    public CarnivalPerformer(int stageNumber, StageAbstract stage) {
        super(stageNumber, stage);

    }

    @Override
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }

    /**
     * Runs from the Chicken constructor and casts the stage, so a stage that is not a
     * CarnivalStage makes construction fail.
     */
    @Override
    public void loadAnimation()
    {
        int index = ((CarnivalStage) stage).stageNumber;
        animation = new SkeletonAnimation(this, BitmapCacher.getCarnivalSkeleton(index));
    }
}
