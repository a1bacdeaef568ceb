/*
 * Holds one shared tutorial hand skeleton and the flags that drive the game's tutorial steps.
 * startAt places the hand, sets its animation and activates it. update must run each frame: it
 * moves the skeleton to posX and posY at 0.4 scale and advances the idle and hint timers, stopping
 * each once its update returns true. The finishing methods each clear active and persist a
 * different tutorial flag through GameStorageManager, and paint draws the hand only while active.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.stageagents.Chicken;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class TutorialManager implements AnimationEventListener {
    /**
     * Created lazily by getInstance; clearInstance drops it, so the next call builds a fresh
     * manager with new timers and a blank hand.
     */
    public static TutorialManager instance = null;
    public boolean active = false;
    public boolean enabled = true;
    public SpineSkeleton skeleton;
    public static final int blankAnim = PlatformService.stringToId("blank");
    public static final int idleAnim = PlatformService.stringToId("idle");
    public static final int idleWorldAnim = PlatformService.stringToId("idle_world");
    public static final int idle3Anim = PlatformService.stringToId("idle3");

    public float posX, posY;
    /**
     * locked mirrors the shouldProtect argument of startAt and is cleared by clearState.
     */
    public boolean skipped, finished, locked;
    public Chicken chicken;

    public Timer idleTimer, hintTimer;
    public TutorialManager() {
        skeleton = new SpineSkeleton(this, BitmapCacher.tutorialHandResources);
        skeleton.setAnimation(blankAnim, -1);
        idleTimer = new Timer(6.0F);
        hintTimer = new Timer(5.0F);
    }

    public static void clearInstance() {
        instance = null;
    }

    public static TutorialManager getInstance() {
        if(TutorialManager.instance == null) {
            TutorialManager.instance = new TutorialManager();
        }
        return TutorialManager.instance;
    }

    public void activate() {
        active = true;
    }

    public void startIdleTimer() {
        if(!idleTimer.isActive()) {
            idleTimer.start();
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Ends the chicken-tap step: the idle timer starts only if it is idle, while the hint timer is
     * restarted unconditionally.
     */
    public void reset() {
        getInstance().startIdleTimer();
        hintTimer.start();
        GameStorageManager.setChickenTapTutorialShown();
        active = false;
    }
    public void cancel() {
        GameStorageManager.setConveyorTutorialShown();
        active = false;
    }
    public void playIdle() {
        if(active) {
            if (skeleton.animationId != idleAnim)
                skeleton.setAnimationLooped(idleAnim, true);
        }
    }

    /**
     * Both dismiss and complete require active; dismiss clears enabled and calls complete while
     * active is still true, so complete does its full work.
     */
    public void dismiss() {
        if(active) {
            LevelUpManager.getInstance().updateLevelUp();
            enabled = false;
            finished = false;
            skipped = false;
            this.complete();
        }
    }

    public void startHintTimer() {
        hintTimer.start();
    }

    public void stop() {
        GameStorageManager.setTruckTapTutorialShown();
        active = false;
    }

    public void hideHand() {
        if(active) {
            enabled = false;
            finished = false;
            skeleton.setAnimationLooped(blankAnim, true);
        }
    }

    /**
     * Finishes the main tutorial: it unblocks input, resumes the stored chicken if one is set, and
     * blanks the hand. TutorialComplete is logged only while the stored marker is unset, and the
     * marker is written even if logging throws.
     */
    public void complete() {
        if(active) {
            LevelUpManager.getInstance().view.unblockInput();
            hintTimer.start();
            idleTimer.start();
            active = false;
            if(this.chicken != null) {
                this.chicken.resumeWalk();
            }
            LevelUpManager.getInstance().view.onWarehouseIdle();
            GameStorageManager.setTutorialShown();
            skeleton.setAnimationLooped(blankAnim, true);
            if (Storage.getString("TutorialComplete", "").equals("")) {
                try {
                    AnalyticsManager.logEvent("TutorialComplete", new DictionaryKeyValue(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Storage.putString("TutorialComplete", "Done");
            }
        }
    }

    public void clearState() {
        active = false;
        locked = false;
        GameStorageManager.setWorldSelectTutorialShown();
    }

    public void paint(PolygonSpriteBatch g) {
        if(active)
            SpineSkeleton.renderAtOrigin(g, skeleton.skeleton);
    }


    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        // The animation is set only when a different one is playing, so repeated calls do not
        // restart it.
        if (skeleton.animationId != idleAnim)
            skeleton.setAnimation(idleAnim, -1);
    }

    public void startAt(float x, float y, int animationId, boolean shouldProtect) {
        this.locked  = shouldProtect;
        posX = x;
        posY = y;
        if(skeleton.animationId != animationId)
            skeleton.setAnimation(animationId, -1);
        activate();
    }

    public void setChicken(Chicken agentChicken) {
        chicken = agentChicken;
    }

    public boolean isLocked(){return locked;}
    public void update() {
        skeleton.skeleton.setPosition(posX, posY);
        skeleton.skeleton.getRootBone().setScale(0.4f);
        skeleton.update();

        if(idleTimer.update()) {
            idleTimer.stop();
        }

        if(hintTimer.update()) {
            hintTimer.stop();
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }
}
