/*
 * Adds nothing to CasinoPlantCustomer; the index, stage, anchor bone and skeleton resources pass
 * straight through.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.decorations.SkeletonResources;

public class OfficePlantWorker extends CasinoPlantCustomer {
	public OfficePlantWorker(int index, StageAbstract stage, Bone bone, SkeletonResources resources) {
		super(index, stage, bone, resources);
	}
}
