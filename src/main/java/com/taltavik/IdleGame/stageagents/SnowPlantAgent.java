/*
 * A Plant that uses glow slots instead of the red block, and may prefix its animation names
 * according to its bone's number.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;

public class SnowPlantAgent extends Plant {
	public int slotIndex;
	public boolean frontSide;
	public String prefix = "";

	public SnowPlantAgent(int index, StageAbstract stage, Bone bone, SkeletonResources resources, boolean frontSide) {
		super(index, stage, bone, resources);
		this.frontSide = frontSide;
		if (frontSide) {
			// the bone name ends with its number after a six-character prefix
			String id = bone.getData().getName().substring(6);
			slotIndex = Integer.parseInt(id);
			// Even numbers use front_ and odd numbers use back_; plants that are not front-side
			// keep the empty prefix and plain names.
			prefix = slotIndex % 2 == 0 ? "front_" : "back_";
		}
		// Repeated because the Plant constructor ran this override before prefix was assigned,
		// which left null-prefixed ids.
		loadAnimationNames();
	}

	@Override
	public void configureSlots() {
		useGlow = true;
	}

	@Override
	public void loadAnimationNames() {
		idleAnim = PlatformService.stringToId(prefix + "idle");
		growthAnim = PlatformService.stringToId(prefix + "growth");
		soilPitAnim = PlatformService.stringToId(prefix + "soilPit");
	}
}
