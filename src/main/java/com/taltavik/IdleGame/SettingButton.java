/*
 * Drives a Spine settings button whose state is its current animation: default (closed),
 * setting_on (opening), idle (open) and setting_off (closing). onTouch maps the touched collision
 * bound to a state change, and it toggles sound or music or opens credits only while the menu is
 * open. animationStateCompleteOfSkeleton moves each one-shot animation on to the next state.
 * updateLayout keeps the skeleton on its bone and shows on or off attachments from the player
 * profile.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionManager;

public class SettingButton implements AnimationEventListener {
	public Bone bone;
	public SpineSkeleton skeleton;
	public CollisionSpine collision;

	/**
	 * Animation ids come from names through stringToId, and are compared against
	 * skeleton.animationId and the ids passed to completion callbacks.
	 */
	public static final int animDefault = PlatformService.stringToId("default");
	public static final int animIdle = PlatformService.stringToId("idle");
	public static final int animSettingOn = PlatformService.stringToId("setting_on");
	public static final int animCreditsOn = PlatformService.stringToId("settingIdle_credits_on");
	public static final int animSettingOff = PlatformService.stringToId("setting_off");
	public static final int animMusicOff = PlatformService.stringToId("settingIdle_music_off");
	public static final int animMusicOn = PlatformService.stringToId("settingIdle_music_on");
	public static final int animSoundOff = PlatformService.stringToId("settingIdle_sound_off");
	public static final int animSoundOn = PlatformService.stringToId("settingIdle_sound_on");

	public SettingButton(Bone bone) {
		this.bone = bone;
		SkeletonResources resources = new SkeletonResources("Images/GUI/buttons/setting", 0.5f);
		skeleton = new SpineSkeleton(this, resources);
		skeleton.setAnimationLooped(animDefault, true);
		collision = new CollisionSpine(skeleton.skeleton);
	}

	public void draw(PolygonSpriteBatch polySpriteBatch) {
		SpineSkeleton.renderAtOrigin(polySpriteBatch, skeleton.skeleton);
	}

	@Override
	public void animationInterruptedOfSkeleton(int id, int trackIndex) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int id) {
		// Finished setting_on settles into the looping idle (open) state.
		if (id == animSettingOn) {
			skeleton.setAnimationLooped(animIdle, true);
		} else if (id == animSoundOn || id == animSoundOff || id == animMusicOn || id == animMusicOff) {
			skeleton.setAnimationLooped(animSettingOff, false);
		} else if (id == animSettingOff) {
			skeleton.setAnimationLooped(animDefault, true);
		}
	}

	@Override
	public void animationEventOfSkeleton(int type, float time, String boundId) {

	}

	public void onTouch(float x, float y) {
		String bound = collision.getCollisionName((int) x, (int) y);
		// The settings bound opens the menu from default and closes it from idle; it is ignored
		// while the menu is opening or closing.
		if (bound.equals("settingBound")) {
			if (skeleton.animationId == animIdle) {
				skeleton.setAnimationLooped(animSettingOff, false);
			} else if (skeleton.animationId == animDefault) {
				skeleton.setAnimationLooped(animSettingOn, false);
			}
		} else if (skeleton.animationId == animIdle) {
			if (bound.equals("soundBound")) {
				// The animation is chosen from the setting before it flips. Example: with sound
				// on, sound_off plays and the setting becomes off.
				if (PlayerProfile.isSoundEnabled()) {
					skeleton.setAnimationLooped(animSoundOff, false);
				} else {
					skeleton.setAnimationLooped(animSoundOn, false);
				}
				PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled(), true);
			} else if (bound.equals("musicBound")) {
				// Called before the music setting is flipped.
				ExtensionManager.onMusicEnabled(null);
				if (PlayerProfile.isMusicEnabled()) {
					skeleton.setAnimationLooped(animMusicOff, false);
				} else {
					skeleton.setAnimationLooped(animMusicOn, false);
				}
				PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled(), true, null);
			} else if (bound.equals("creditsBound")) {
				Game.playClickSound();
				Game.updateViewState(502);
			}
		}
	}

	public void onTouchReleased(float x, float y) {
		// Any release while the menu is fully open starts closing it, whatever was touched.
		if (skeleton.animationId == animIdle) {
			skeleton.setAnimationLooped(animSettingOff, false);
		}
	}

	public void setBone(Bone bone) {
		this.bone = bone;
	}

	public void updateLayout() {
		// The skeleton is moved to the bone before update so that the collision bounds updated
		// next match the drawn position.
		skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
		skeleton.update();
		collision.update();

		// The attachments are reset from the profile on every call, so they follow changes made
		// anywhere else.
		if (!PlayerProfile.isMusicEnabled()) {
			skeleton.skeleton.setAttachment("MUSIC", "MUSIC_off");
		} else {
			skeleton.skeleton.setAttachment("MUSIC", "MUSIC");
		}

		if (!PlayerProfile.isSoundEnabled()) {
			skeleton.skeleton.setAttachment("SOUND", "SOUND_off");
		} else {
			skeleton.skeleton.setAttachment("SOUND", "SOUND");
		}
	}
}
