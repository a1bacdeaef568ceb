/*
 * A plant agent whose per-frame work happens in applyUpgrade rather than update: it pins itself to
 * plantBone, runs growTimer and then delayTimer to drop a product, and advances its own skeleton.
 * A tap starts a cooldown that steps the delay timer with factor 2, runs the skeleton at twice the
 * frame scale, and shows plantAttachment in plantSlot.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.GameGDX;

public class CommonPlant extends StageAgent
{
    public static final NumberPool randomPool = new NumberPool<Integer>(new Integer[]{1, 2, 3, 4});
    public Bone plantBone;
    public Slot plantSlot;
    public Attachment plantAttachment;
    public Timer growTimer;

    @Override
    public boolean onTouch(float x, float y) {
        if (x > this.collision.getLeft() && x < this.collision.getRight() && y > this.collision.getTop() && y < this.collision.getBottom()) {
            stage.onStageOpened();
            cooldownTimer.start();
            return true;
        }
        return false;
    }

    @Override
    public void applyUpgrade()
    {
        // When the grow phase ends the production delay begins; growTimer, plantBone and plantSlot
        // must be set before this runs.
        if (growTimer.update())
        {
            growTimer.stop();
            delayTimer.start();
        }
        position.set(plantBone.getWorldX(), plantBone.getWorldY());
        super.applyUpgrade();
        // Each delay expiry runs the growth hook, drops the stage's product and notifies the
        // stage.
        if (delayTimer.update(cooldownTimer.isActive() ? 2 : 1)) {
            onGrowthStage();
            dropProduct();
            this.stage.onAgentSpawned(this);
        }
        if(cooldownTimer.isActive())
        {
            // The skeleton is advanced here by hand, and the plant attachment is set only while
            // the cooldown runs.
            this.animation.spineSkeleton.setSpeedMultiplier(GameGDX.instance.getFrameScale() * 2f);
            this.animation.spineSkeleton.advanceTime();
            plantSlot.setAttachment(plantAttachment);
        } else {
            this.animation.spineSkeleton.setSpeedMultiplier(GameGDX.instance.getFrameScale() * 1f);
            this.animation.spineSkeleton.advanceTime();
            plantSlot.setAttachment(null);
        }
        if(cooldownTimer.update())
            cooldownTimer.stop();
    }
    public void dropProduct() {
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }
    
    public void onPlantStart(){
    }

    public void onGrowthStage()
    {

    }
    @Override
    public void update() {

    }

    @Override
    public void animationEventOfSkeleton(int currentAnimID, float currentProgress, String event)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int currentAnimID, int loopCount)
    {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int currentAnimID)
    {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        onPlantStart();
    }

    /**
     * Passes stage number 0 and a null stage, so stage and the plant fields must be assigned
     * before use.
     */
    protected CommonPlant() {
        super(0, null);
    }
}
