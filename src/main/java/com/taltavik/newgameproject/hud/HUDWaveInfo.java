/*
 * Drives a Spine HUD element that switches between a wave number and a countdown, picking each
 * next animation in the completion callback. start creates the timer and begins the timer intro.
 * update ends the countdown on expiry, writes the remaining seconds into three digit slots through
 * showNumber and re-centres the skeleton each frame. When the end animation completes, the element
 * returns to the wave display showing wavesCleared + 1. The skeleton, position, slots and
 * attachment maps must be set before update runs.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

class HUDWaveInfo implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public Point position;
    public Slot hundredsSlot;
    public Slot tensSlot;
    public Slot onesSlot;
    public DictionaryKeyValue hundredsAttachments;
    public DictionaryKeyValue tensAttachments;
    public DictionaryKeyValue onesAttachments;
    public int lastValue;
    /**
     * Whole seconds left when TIMER_READY completes; update only shows values strictly below it.
     */
    public int timeLimit;
    public Timer waveTimer;
    /**
     * While set, draw renders nothing; applyPendingReset clears it and shows the wave number.
     */
    public boolean pendingReset;
    public boolean disposing = false;

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        // Completions chain wave appear, show, hold, hide, idle, and timer appear, show, hold,
        // ready, running, running loop. Idle and running loop are set with -1 and have no branch
        // here, so the chain rests there until start or update sets another animation.
        if (animationID == Constants.HUD_WAVE_COUNT.WAVE_APPEAR) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_SHOW, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.WAVE_SHOW) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_HOLD, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.WAVE_HOLD) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_HIDE, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.WAVE_HIDE) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_IDLE, -1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.TIMER_APPEAR) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_SHOW, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.TIMER_SHOW) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_HOLD, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.TIMER_HOLD) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_READY, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.TIMER_READY) {
            // Records the seconds left as the display ceiling and tells ScoreManager the timer
            // started.
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_RUNNING, 1);
            timeLimit = getElapsedSeconds();
            ScoreManager.onTimerStart();
        } else if (animationID == Constants.HUD_WAVE_COUNT.TIMER_RUNNING) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_RUNNING_LOOP, -1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.TIMER_END) {
            // showBestWave sets WAVE_APPEAR again and loads the digits before ScoreManager hears
            // the end.
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_APPEAR, 1);
            showBestWave();
            ScoreManager.onTimerEnd();
        }
    }

    /**
     * Returns whole seconds remaining, truncated: duration 30 and elapsed 12.7 give 17.
     */
    public final int getElapsedSeconds() {
        return (int)(waveTimer.getDuration() - waveTimer.getElapsed());
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float delta, String eventName) {

    }

    /**
     * True for the running, running loop and end animations, the states in which update changes
     * the digits.
     */
    public final boolean isWaveActive() {
        int currentAnimation = skeleton.animationId;
        return currentAnimation == Constants.HUD_WAVE_COUNT.TIMER_RUNNING || currentAnimation == Constants.HUD_WAVE_COUNT.TIMER_RUNNING_LOOP || currentAnimation == Constants.HUD_WAVE_COUNT.TIMER_END;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (pendingReset) {
            return;
        }
        SpineSkeleton.renderAtOrigin(polygonSpriteBatch, skeleton.skeleton);
    }

    /**
     * Releases only the skeleton; disposeResources releases the rest.
     */
    public void deallocate() {
        skeleton.dispose();
    }

    public final void showNumber(int value) {
        // Digits fill from the left: one digit uses the hundreds slot only, two use hundreds and
        // tens, three use all three.
        if (value < 10) {
            int hundredsDigit = value;
            Attachment hundredsAttachment = (Attachment)hundredsAttachments.get(hundredsDigit);
            hundredsSlot.setAttachment(hundredsAttachment);
            tensSlot.setAttachment(null);
            onesSlot.setAttachment(null);
        }
        else if (value < 100) {
            // For 42, hundredsAttachments supplies the 4 for the hundreds slot, tensAttachments
            // the 2 for the tens slot, and the ones slot is cleared.
            int tensDigit = value / 10;
            int onesDigit = value % 10;
            Attachment tensAttachment = (Attachment)hundredsAttachments.get(tensDigit);
            hundredsSlot.setAttachment(tensAttachment);
            tensAttachment = (Attachment)tensAttachments.get(onesDigit);
            tensSlot.setAttachment(tensAttachment);
            onesSlot.setAttachment(null);
        }
        else {
            // Larger values are clamped, so 1234 shows as 999.
            if (value > 999) {
                value = 999;
            }
            int hundredsDigit = value / 100;
            int remainder = value % 100;
            int tensDigit = remainder / 10;
            int onesDigit = remainder % 10;
            Attachment hundredsAttachment = (Attachment)hundredsAttachments.get(hundredsDigit);
            hundredsSlot.setAttachment(hundredsAttachment);
            Attachment tensAttachment = (Attachment)tensAttachments.get(tensDigit);
            tensSlot.setAttachment(tensAttachment);
            Attachment onesAttachment = (Attachment)onesAttachments.get(onesDigit);
            onesSlot.setAttachment(onesAttachment);
        }
    }

    public final void updatePosition() {
        position.x = GameManager.screenWidth * 0.5f;
        position.y = GameManager.screenHeight * 0.5f;
    }

    public final void showBestWave() {
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_APPEAR, 1);
        // Shows the next wave to play: with 4 waves cleared it shows 5.
        showNumber(PlayerProfile.getWavesCleared() + 1);
    }

    public void applyPendingReset() {
        if (pendingReset) {
            pendingReset = false;
            showBestWave();
        }
    }

    public void start(float durationSeconds) {
        waveTimer = new Timer(durationSeconds);
        waveTimer.activate();
        // Starting at 999 makes the first shown second differ from lastValue unless exactly 999
        // remain, so it plays the sound.
        lastValue = 999;
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_APPEAR, 1);
    }

    public void update() {
        // Dropping the timer on expiry also stops the digit updates below.
        if (waveTimer != null && waveTimer.hasExpired()) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_END, 1);
            waveTimer = null;
        }

        if (waveTimer != null && isWaveActive()) {
            int currentValue = getElapsedSeconds();
            // The second captured at the start of running is skipped, and the sound plays once per
            // change of the shown value.
            if (currentValue < timeLimit) {
                if (currentValue != lastValue) {
                    SoundManager.playSound(367, false);
                }

                showNumber(currentValue);
                lastValue = currentValue;
            }
        }

        updatePosition();
        updateSkeletonPosition();
    }

    public final void updateSkeletonPosition() {
        this.skeleton.skeleton.setX(position.x);
        this.skeleton.skeleton.setY(position.y);
        this.skeleton.update();
    }

    public void disposeResources() {
        // The flag blocks re-entry during release; a second call finds the fields null and only
        // re-nulls them.
        if (disposing) return;
        disposing = true;
        if (waveTimer != null) waveTimer.deallocate();
        waveTimer = null;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;

        if (position != null) position.deallocate();
        position = null;
        hundredsSlot = null;
        tensSlot = null;
        onesSlot = null;
        hundredsAttachments = null;
        tensAttachments = null;
        onesAttachments = null;
        disposing = false;
    }
}
