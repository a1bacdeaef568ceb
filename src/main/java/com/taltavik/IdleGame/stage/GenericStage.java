/*
 * A placeholder stage slot that mostly hands its work to an optional parentStage and falls back to
 * the StageAbstract behaviour when there is none. update() moves the parent to this slot's
 * position before updating it, so the parent follows any shift of the slot. After painting, the
 * slot chooses between drawing the "Unlocks after Stage" label and switching to the comingSoon
 * animation. Most progress, upgrade and info-painting hooks are left empty.
 */
package com.taltavik.IdleGame.stage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GUIObjectAnimatedIdleGame;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;

public class GenericStage extends StageAbstract {

    /**
     * Stays -1 until a caller assigns it. paint() compares it with StageManager.unlockedStageCount
     * and uses it in the unlock label.
     */
    public int stageNumber = -1;
    public int comingSoonAnimation = PlatformService.stringToId("commingSoon");
    public int loadingAnimation = PlatformService.stringToId("loading");
    public int unlocksAtAnimation = PlatformService.stringToId("unlocksAt");


    /**
     * Anchor bone for the unlock label. The constructor looks it up once from the stage skeleton.
     */
    public Bone comingSoonBone;

    public GenericStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex, null);
        // The slot starts in the unlocksAt animation. paint() keeps showing the label only while
        // this animation is current.
        animation.setAnimation(unlocksAtAnimation, false, -1);
        topSkeleton.setAnimation(PlatformService.stringToId("lock"), -1);
        comingSoonBone = animation.spineSkeleton.skeleton.findBone("comingSoon");
    }

    @Override
    public String getDefaultStageName() {
        return "";
    }

    @Override
    public void applyPrestige() {

    }

    @Override
    public boolean onGUIObjectExited(GUIObject touch) {
        return false;
    }

    @Override
    public void performUpgrade(boolean spawnNow) {
        if(parentStage != null)
            parentStage.performUpgrade(spawnNow);
    }


    @Override
    public void shiftVertically(float deltaY) {
        // Runs before y changes, so it sees the position from before the shift.
        saveOldParameters();
        position.y += deltaY;
    }

    @Override
    public void loadProgress() {

    }



    @Override
    public void onAgentSpawned(StageAgent agent) {
        if(parentStage != null)
            parentStage.onAgentSpawned(agent);
    }

    @Override
    public boolean isTouchingStage(float touchX, float touchY) {
        if(parentStage != null)
            return parentStage.isTouchingStage(touchX,touchY);
        return false;
    }

    @Override
    public void onLevelLoaded() {

    }

    @Override
    public void paintStageInfo(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paintLevelUpButton(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public boolean canUpgrade() {
        return false;
    }

    @Override
    public void onUpgradeApplied(boolean spawnNow) {

    }

    @Override
    public void saveProgress() {

    }

    @Override
    public void sortAgents() {
        // With a parent, only the parent's agents are sorted. The inherited sort runs only when no
        // parent is set.
        if(parentStage != null){
            parentStage.sortAgents();
        }else{
            super.sortAgents();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if(parentStage != null){
            parentStage.paint(spriteBatch,cameraPosition);
        }else{
            super.paint(spriteBatch,cameraPosition);
        }
        // The label needs both conditions. Once comingSoon has been set, the current animation is
        // no longer unlocksAt, so the label is not drawn again. Example: stageNumber 20 draws
        // "Unlocks after Stage 2".
        if(stageNumber != StageManager.unlockedStageCount && animation.currentAnimation == unlocksAtAnimation) {

            GUIObjectAnimatedIdleGame.drawBoneText(spriteBatch, Game.infoFont, comingSoonBone, "Unlocks after Stage " + (stageNumber - 18));
        }else if(animation.currentAnimation != loadingAnimation && animation.currentAnimation != comingSoonAnimation){
            animation.setAnimation(comingSoonAnimation,true,-1);
        }

    }

    public void startLoading(){
        // Once loading is current, paint() no longer replaces it with comingSoon.
        animation.setAnimation(PlatformService.stringToId("loading"),true,-1);
    }

    @Override
    public void update() {
        if(parentStage != null){
            // The parent is first moved to this slot's coordinates, so a shiftVertically on the
            // slot carries over to the parent.
            parentStage.placeAtPosition(position.x,position.y,false);
            parentStage.update();
        }else{
            super.update();
        }
    }
}
