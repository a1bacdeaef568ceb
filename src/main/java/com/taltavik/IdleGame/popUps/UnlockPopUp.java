/*
 * Runs the stage-unlock pop-up: the constructor builds it from a Spine skeleton with collision
 * boxes, centres it on screen and looks up its "animal" bone. setStage must be called first; it
 * stores the unlocked stage, fires confetti and unlocks the "unlockStages" achievement. Each
 * update and render then drives and draws that stage's panel from the animal bone. When the
 * animation at index 0 finishes, the pop-up goes to state 1, the only state that accepts touches.
 * A tap on "coinBox" plays a sound and moves to state 4, and when that animation finishes the
 * confetti stops, PopUpManager shows gameplay and the pop-up is dismissed.
 */
package com.taltavik.IdleGame.popUps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.BurstingConfettiGenerator;
import com.taltavik.IdleGame.Achievements.AchievementTracker;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pop-up shown when a stage is unlocked. setStage must be called before render or update, because
 * both dereference stage.
 */
public class UnlockPopUp extends LevelUpPopUp {

    /**
     * Bone named "animal" in the pop-up skeleton; update passes it to the stage so the stage's
     * panel follows it.
     */
    public Bone animalBone;
    public StageAbstract stage;

    public UnlockPopUp(){
        BitmapCacher.loadPopUpSkeletons();

        skeleton = new SpineSkeleton(this, BitmapCacher.unlockPopUpSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);

        // The array order matters: animationStateCompleteOfSkeleton treats completion of index 0
        // as the cue for the idle state and completion of index 4 as the cue to close.
        setAnimationIds(new int[]{PlatformService.stringToId("out"), PlatformService.stringToId("idle"), PlatformService.stringToId("coinButtonPressed"), PlatformService.stringToId("watchAdPressed"), PlatformService.stringToId("in")});
        setState(0);
        skeleton.update();
        setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        BitmapCacher.loadWarningAndGuiResources();
        animalBone = skeleton.skeleton.findBone("animal");
        loadProductAttachments();
    }

    @Override
    public boolean onTouch(int x, int y) {
        // only react while idle
        if (state != 1) return false;
        String hit = collision.getCollisionName(x, y);

        if (hit.equals("coinBox")) {
            playAnimalSound();
            setState(4);
        }
        // False is returned in every case, including after a coinBox hit.
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == animationIds[0]) {
            setState(1);
            return;
        }

        // Teardown order is confetti off, level-up view scroll reset, gameplay shown, then this
        // pop-up dismissed.
        if (animId == animationIds[4]) {
            BurstingConfettiGenerator.getInstance().setActive(false);
            LevelUpManager.getInstance().view.resetScroll();
            PopUpManager.getInstance().showGamePlay(this);
            dismiss();
            return;
        }
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        super.render(spriteBatch);
        // Drawn after the base pop-up so the stage panel lands on top of it in the batch.
        stage.paintIdlePanel(spriteBatch);
    }

    @Override
    public void update() {
        // The stage panel and product attachments are updated after the base update, using the
        // pop-up's "animal" bone.
        super.update();
        stage.updatePanelFromBone(animalBone);
        // The product is set every frame, first from the stage's symbol string and then from its
        // stage key.
        setProductBySymbol(stage.getDefaultStageName());
        setProductByStage(stage.stageKey);
    }

    @Override
    public void playAnimalSound() {
        SoundManager.setSoundLooping(Constants.ANIMAL_SOUNDS.LEVEL_UP, false);
    }

    /**
     * <p>Starts the confetti and remembers the stage that was unlocked.</p>
     */
    public void setStage(StageAbstract stage) {
        BurstingConfettiGenerator.getInstance().burst(0);
        BurstingConfettiGenerator.getInstance().setActive(true);
        this.stage = stage;
        // Runs on every call, not only the first.
        AchievementTracker.unlock("unlockStages");
    }

    public void resetSkeleton() {
        // Returns without work when no skeleton exists; otherwise the collision boxes are
        // refreshed after the skeleton update.
        if (skeleton == null) {
            return;
        }
        skeleton.update();
        collision.refresh();
    }
}
