/*
 * A bone-anchored crop that grows and then yields products in cycles. After a growth wait drawn
 * from growthDurations, applyUpgrade starts delayTimer. Each time that timer expires, the plant
 * plays the soil-pit animation, drops the stage's product and notifies the stage, and completion
 * callbacks chain soil pit to growth to idle. A touch starts cooldownTimer, which doubles the
 * speed of the timer and the animation, and updateGlowSlots then shows glow attachments or a red
 * block.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class Plant extends StageAgent {
	/**
	 * This pool is shared by all plants, so each new plant draws its growth wait from the same
	 * pool of 1 to 4.
	 */
	public static final NumberPool growthDurations = new NumberPool<>(new Integer[]{1, 2, 3, 4});

	public int growthAnim = PlatformService.stringToId("growth");
	public int idleAnim = PlatformService.stringToId("idle");
	public int soilPitAnim = PlatformService.stringToId("soilPit");
	public Slot blockSlot;
	public boolean useGlow = false;
	public Attachment blockRedAttachment;
	public ArrayList glowSlots;
	public ArrayList glowAttachments;
	public Timer glowTimer;
	public Bone bone;
	public Timer growthTimer;
	/**
	 * A tiny random y offset added to the bone position on each applyUpgrade call.
	 */
	public float offsetY = 0f;

	public Plant(int index, StageAbstract stage, Bone bone, SkeletonResources resources) {
		super(index, stage);
		this.bone = bone;

		loadAnimationNames();
		animation = new SkeletonAnimation(this, resources);
		collision = new CollisionSpine(animation.spineSkeleton.skeleton);

		cycleLength = 600;
		delayTimer = new Timer(600 / 60f);
		// No product appears until this growth wait expires and delayTimer is started.
		growthTimer = new Timer((Integer) growthDurations.acquire());
		growthTimer.start();
		offsetY = PlatformService.randomFloat(-0.001f, 0.001f);
		position.set(bone.getWorldX(), bone.getWorldY());
		configureSlots();
		blockSlot = animation.spineSkeleton.skeleton.findSlot("block");
		blockRedAttachment = animation.spineSkeleton.skeleton.getAttachment("block", "blockRed");
		glowSlots = new ArrayList();
		glowAttachments = new ArrayList();

		// slots glow1..glow10; missing slots keep a null entry so both lists stay aligned
		for (int i = 0; i < 10; i++) {
			Slot slot = animation.spineSkeleton.skeleton.findSlot("glow" + (i + 1));
			if (slot == null) {
				glowAttachments.add(null);
			} else {
				glowAttachments.add(animation.spineSkeleton.skeleton.getAttachment("glow" + (i + 1), "glow"));
			}
			glowSlots.add(slot);
		}

		glowTimer = new Timer(1f);
		updateGlowSlots();
	}

	@Override
	public boolean onTouch(float x, float y) {
		if (x > collision.getLeft() && x < collision.getRight() && y > collision.getTop() && y < collision.getBottom()) {
			stage.onStageOpened();
			cooldownTimer.start();
			updateGlowSlots();
			return true;
		}
		return false;
	}

	@Override
	public void update() {

	}

	@Override
	public void animationEventOfSkeleton(int loopCount, float delta, String eventName) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int state) {
		if (state == soilPitAnim) {
			playGrowth();
		} else if (state == growthAnim) {
			playIdle();
		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int state, int loopCount) {

	}

	@Override
	public void applyUpgrade() {
		// Once the growth wait expires, it is stopped and the production timer begins.
		if (growthTimer.update()) {
			growthTimer.stop();
			delayTimer.start();
		}

		position.set(bone.getWorldX(), bone.getWorldY() + offsetY);
		super.applyUpgrade();
		// During cooldown, the 2.0 factor halves the time between products, matching the doubled
		// animation speed below.
		if (delayTimer.update(cooldownTimer.isActive() ? 2.0f : 1.0f)) {
			playSoilPit();
			dropProduct();
			stage.onAgentSpawned(this);
		}

		// Speed is the frame scale times 1 or 2, set before each advance so the skeleton follows
		// frame time.
		if (cooldownTimer.isActive()) {
			animation.spineSkeleton.setSpeedMultiplier(GameGDX.instance.getFrameScale() * 2f);
			animation.spineSkeleton.advanceTime();

		} else {
			animation.spineSkeleton.setSpeedMultiplier(GameGDX.instance.getFrameScale() * 1f);
			animation.spineSkeleton.advanceTime();
		}
		// Refreshed when the cooldown ends so the touch highlight is removed.
		if (cooldownTimer.update()) {
			cooldownTimer.stop();
			updateGlowSlots();
		}
	}

	public void dropProduct() {
		stage.spawnProduct(position.x, position.y, stage.getProductType());
	}

	public boolean isIdle() {
		// Farmers only pick plants in this state, so a plant is worked only after its growth
		// animation has finished.
		return animation.currentAnimation == idleAnim;
	}

	public void loadAnimationNames() {

	}

	public void playIdle() {
		animation.setAnimation(idleAnim, true, -1);
	}

	public void playGrowth() {
		animation.setAnimation(growthAnim, true, 1);
	}

	public void playSoilPit() {
		animation.setAnimation(soilPitAnim, true, 1);
	}

	public void configureSlots() {

	}

	/**
	 * With glow, the existing glowN slots show their attachment during cooldown and are emptied
	 * otherwise, and null entries are skipped. Without glow, the block slot shows blockRed or
	 * nothing.
	 */
	public void updateGlowSlots() {
		if (useGlow) {
			if (cooldownTimer.isActive()) {
				for (int i = 0; i < glowSlots.size(); i++) {
					if (glowSlots.get(i) == null) {
						continue;
					}
					((Slot) glowSlots.get(i)).setAttachment((Attachment) glowAttachments.get(i));
				}
			} else {
				for (int i = 0; i < glowSlots.size(); i++) {
					if (glowSlots.get(i) == null) {
						continue;
					}
					((Slot) glowSlots.get(i)).setAttachment(null);
				}
			}
		} else {
			if (cooldownTimer.isActive()) {
				blockSlot.setAttachment(blockRedAttachment);
			} else {
				blockSlot.setAttachment(null);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A new plant starts in the growth animation, which then leads to idle.
		playGrowth();
	}
}
