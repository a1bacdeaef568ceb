/*
 * Plant that cycles through grow, shrink and harvest skeleton animations, and produces the stage's
 * product type. Each time harvest completes it plays grow, and each time grow completes it plays
 * shrink. applyUpgrade does all per-tick work: off screen it produces on a randomized timer, and
 * on screen it waits for harvestTimer and then delayTimer before harvesting and producing. A tap
 * starts cooldownTimer, which doubles delayTimer's progress, advances the skeleton an extra step
 * each tick, and shows the plant's attachments until the cooldown ends. applyUpgrade reads bone,
 * harvestTimer, spawnTimer and delayTimer, so all of them must be set first.
 */
package com.taltavik.IdleGame.stageagents.genericAgents;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class GenericPlantAgent extends StageAgent {

    public int
            growId,
            shrinkId,
            harvestId;
    public Slot slot;
    public float bobOffset;
    public Attachment attachment;
    /**
     * Parallel lists: the attachment at each index belongs to the slot at the same index, and null
     * slots are skipped.
     */
    public ArrayList slots, attachments;
    public boolean hasMultipleSlots;
    public Timer harvestTimer, spawnTimer;
    public Bone bone;
    public static final NumberPool randomPool = new NumberPool<>(new Integer[]{1, 2, 3, 4});

    protected GenericPlantAgent() {
        super(0, null);
    }

    @Override
    public boolean onTouch(float x, float y) {
        if (x > collision.getLeft() && x < collision.getRight()
                && y > collision.getTop() && y < collision.getBottom()) {
            stage.onStageOpened();
            cooldownTimer.start();
            updateAttachments();
            return true;
        }
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {
        if(animationIndex == harvestId){
            playGrowAnimation();
        }
        else if(animationIndex == growId){
            playShrinkAnimation();
        }
    }

    @Override
    public void applyUpgrade() {
        // Off screen the plant does not animate; it produces on a timer and then skips the rest of
        // the tick.
        if (!stage.onScreen) {
            // Off screen: produce on a randomized timer instead of animating
            if (!spawnTimer.isActive()) {
                // With the default cycleLength of 600 this gives 10 plus a random amount of up to
                // 0.5 either way, so 9.5 to 10.5.
                spawnTimer.setDuration((cycleLength / 60f) + PlatformService.randomFloat(-0.5f, 0.5f));
                spawnTimer.start();
            }
            if (spawnTimer.update()) {
                spawnProduct();
                this.stage.onAgentSpawned(this);
                spawnTimer.stop();
            }
            return;
        }
        if (harvestTimer.update()){
            harvestTimer.stop();
            // harvestTimer leads into delayTimer, so a product comes only after both have run out.
            this.delayTimer.start();
        }
        // Follows the bone's world position plus bobOffset before the base update animates the
        // skeleton.
        position.set(bone.getWorldX(), bone.getWorldY() + bobOffset);
        super.applyUpgrade();
        // Advances twice as fast during a cooldown; on expiry it plays harvest, which then leads
        // back to grow.
        if (delayTimer.update(cooldownTimer.isActive() ? 2 : 1)) {
            playHarvestAnimation();
            spawnProduct();
            this.stage.onAgentSpawned(this);
        }
        if(cooldownTimer.isActive())
        {
            // During a cooldown the skeleton gets an extra advance at double frame scale, on top
            // of the update in super.applyUpgrade.
            animation.spineSkeleton.setSpeedMultiplier(GameGDX.instance.getFrameScale() * 2);
            animation.spineSkeleton.advanceTime();
        }
        if (cooldownTimer.update()){
            cooldownTimer.stop();
            updateAttachments();
            // When the cooldown ends, the multiplier goes back to the frame scale, the skeleton is
            // advanced once more, and updateAttachments clears the attachments.
            animation.spineSkeleton.setSpeedMultiplier(GameGDX.instance.getFrameScale() * 1);
            animation.spineSkeleton.advanceTime();
        }
    }

    public void spawnProduct(){
        stage.spawnProduct(position.x, position.y, stage.getProductType());
    }

    public void playShrinkAnimation(){
        animation.setAnimation(shrinkId, true, -1);
    }

    public void playGrowAnimation(){
        animation.setAnimation(growId, true, 1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playGrowAnimation();
    }

    public void playHarvestAnimation(){
        animation.setAnimation(harvestId, true, 1);
    }

    @Override
    public void animationEventOfSkeleton(int index, float trackTime, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationIndex, int nextAnimationIndex) {

    }

    @Override
    public void update() {
    }

    public void updateAttachments(){
        // A running cooldown shows the stored attachments, and an idle cooldown removes them, in
        // either the single-slot or the multi-slot mode.
        if(hasMultipleSlots){
            if(cooldownTimer.isActive()) {
                for (int index = 0; index  < slots.size(); index ++) {
                    if(slots.get(index) == null)
                        continue;
                    ((Slot) slots.get(index)).setAttachment((Attachment) attachments.get(index));
                }
            } else
                for (int index = 0; index  < slots.size(); index ++) {
                    if(slots.get(index) == null)
                        continue;
                    ((Slot) slots.get(index)).setAttachment(null);
                }
        }
        else{
            if(cooldownTimer.isActive()){
                slot.setAttachment(attachment);
            }
            else
                slot.setAttachment(null);
        }
    }
}
