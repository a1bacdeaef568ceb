/*
 * Plant agent driven by a source bone and given skeleton resources; configureSlots is overridden
 * with an empty body, so this type does no slot setup.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.decorations.SkeletonResources;

public class CruiseBoat extends Plant {
    public CruiseBoat(int id, StageAbstract stage, Bone sourceBone, SkeletonResources spineResource) {
        super(id, stage, sourceBone, spineResource);
    }

    @Override
    public void configureSlots() {
    }
}
