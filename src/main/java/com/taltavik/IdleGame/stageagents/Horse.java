/*
 * A stationary producer pinned to a bone. Each update copies the bone's world position, and each
 * time delayTimer fires the horse drops a horse brush, notifies the stage and plays the action
 * animation. A touch inside the collision box starts cooldownTimer. While it runs, the delay timer
 * advances at double rate and fast animation variants are swapped in mid-play by
 * playKeepingProgress. When the cooldown ends they are swapped back the same way, and
 * animationStateComplete draws the next animation from idlePool or fastPool.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class Horse extends StageAgent {
	// spine animation ids
	public static final int idleAnim = PlatformService.stringToId("idle");
	public static final int idle1Anim = PlatformService.stringToId("idle1");
	public static final int idleFastAnim = PlatformService.stringToId("idleFast");
	public static final int idle1FastAnim = PlatformService.stringToId("idle1Fast");
	public static final int actionAnim = PlatformService.stringToId("action");
	public static final int actionFastAnim = PlatformService.stringToId("actionFast");

	public NumberPool idlePool;
	public NumberPool fastPool;

	public Bone bone;

	public Horse(int index, StageAbstract stage, Bone bone) {
		super(index, stage);
		BitmapCacher.loadHorseSkeleton();
		animation = new SkeletonAnimation(this, BitmapCacher.horseResources);
		collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
		// Each pool holds a pair of idle animations, normal or fast, from which the next loop is
		// drawn.
		idlePool = new NumberPool<>(new Integer[]{idleAnim, idle1Anim});
		fastPool = new NumberPool<>(new Integer[]{idleFastAnim, idle1FastAnim});
		animation.setAnimation((Integer) idlePool.acquire(), false, 1);
		cycleLength = 600;
		delayTimer = new Timer(600 / 60f);
		this.bone = bone;
		position.x = bone.getWorldX();
		position.y = bone.getWorldY();
		delayTimer.start();
	}

	@Override
	public void onStart() {
		// Calls StageAgent's applyUpgrade directly, because this class overrides applyUpgrade with
		// an empty body.
		super.applyUpgrade();
	}

	@Override
	public boolean onTouch(float x, float y) {
		// Top is the smaller y here, so the box runs downward from top to bottom.
		if (x > collision.getLeft() && x < collision.getRight() && y > collision.getTop() && y < collision.getBottom()) {
			stage.onStageOpened();
			// Only a touch outside an active cooldown switches to a fast animation; later touches
			// just call start again.
			if (!cooldownTimer.isActive()) {
				if (animation.currentAnimation == idleAnim) {
					playKeepingProgress(idleFastAnim, 1);
				} else if (animation.currentAnimation == idle1Anim) {
					playKeepingProgress(idle1FastAnim, 1);
				} else if (animation.currentAnimation == actionAnim) {
					playKeepingProgress(actionFastAnim, 1);
				}
			}
			cooldownTimer.start();
			return true;
		}
		return false;
	}

	@Override
	public void animationStateComplete(int state) {
		super.animationStateComplete(state);
		if (state == idleAnim || state == idle1Anim || state == actionAnim) {
			animation.setAnimation((Integer) idlePool.acquire(), true, 1);
		} else if (state == idleFastAnim || state == idle1FastAnim || state == actionFastAnim) {
			if (cooldownTimer.isActive()) {
				animation.setAnimation((Integer) fastPool.acquire(), true, 1);
			} else {
				animation.setAnimation((Integer) idlePool.acquire(), false, 1);
			}
		}

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void applyUpgrade() {

	}

	public void dropProduct() {
		stage.spawnProduct(position.x, position.y, Product.productType.horseBrush);
	}

	// switches animation while keeping the relative playback position
	public void playKeepingProgress(int fastAnim, int idx) {
		float oldtime = animation.spineSkeleton.getTrackTime();
		float endTime = animation.spineSkeleton.getTrackEndTime();
		animation.setAnimation(fastAnim, false, idx);
		// At 0.5 into a track ending at 2.0, progress is 0.25; if the new track ends at 1.2,
		// playback resumes at 0.3.
		float progress = oldtime / endTime;
		animation.spineSkeleton.setTrackTime(animation.spineSkeleton.getTrackEndTime() * progress);
	}

	@Override
	public void update() {
		position.x = bone.getWorldX();
		position.y = bone.getWorldY();
		super.update();
		// The 2.0 factor during cooldown halves the time between products.
		if (delayTimer.update(cooldownTimer.isActive() ? 2.0f : 1.0f)) {
			dropProduct();
			stage.onAgentSpawned(this);
			if (cooldownTimer.isActive()) {
				animation.setAnimation(actionFastAnim, false, 1);
			} else {
				animation.setAnimation(actionAnim, false, 1);
			}
		}
		// The cooldown expiry is checked after production, so a fast action started this frame can
		// be converted straight back to normal.
		if (cooldownTimer.update()) {
			cooldownTimer.stop();
			if (animation.currentAnimation == idleFastAnim) {
				playKeepingProgress(idleAnim, 1);
			} else if (animation.currentAnimation == idle1FastAnim) {
				playKeepingProgress(idle1Anim, 1);
			} else if (animation.currentAnimation == actionFastAnim) {
				playKeepingProgress(actionAnim, 1);
			}
		}
		// Facing follows the negated sign of bone.getScaleX() and is 0 when that value is 0.
		this.facingDirection = (int) Math.signum(-bone.getScaleX());
	}
}
