/*
 * Runs a ride on the ChickenFarm stage model. Its agents are AmusementChickenCustomer instances
 * that attach themselves to the stage skeleton's customer slot when they spawn, and paintAgents,
 * paintIdlePanel and updatePanelFromBone are all empty. Amusement skeleton data supplies the
 * stage, top and bottom skeletons, and the stage name supplies the locked and unlocked animation
 * ids. On level load the slot is cleared before the base handling runs. Opening the stage plays
 * the spawn sound behind the shared cooldownTimer.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.AmusementChickenCustomer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class RollercoasterStage extends ChickenFarm {
    /**
     * Looked up after super returns, so animation must already exist. Spawned customers attach to
     * this slot, and onLevelLoaded clears it.
     */
    public Slot customerSlot;
    public RollercoasterStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // Uses stageIndex as the config key for the agent cap.
        maxAgents = GameConfigManager.getMaxAgentCount(stageIndex);
        customerSlot = animation.spineSkeleton.skeleton.findSlot("customer");
    }

    /**
     * Both accessors return the same cooldownTimer, so onStageOpened checks and starts a single
     * timer.
     */
    public static Timer soundTimer(RollercoasterStage stage) {
        return stage.cooldownTimer;
    }

    public static Timer pendingSoundTimer(RollercoasterStage stage) {
        return stage.cooldownTimer;
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public void loadAssets() {

    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadAmusementTopSkeleton();

        topSkeleton = new SpineSkeleton(this, BitmapCacher.amusementTopSkeletonData);
        // Uses hutLockedAnimId, which onPreInit sets to the stage-locked id.
        topSkeleton.setAnimation(hutLockedAnimId,-1);

        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadAmusementBottomSkeleton();

        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.amusementBottomSkeletonData);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId,-1);

        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadAmusementStageSkeleton();
        animation = new SkeletonAnimation(this,BitmapCacher.amusementStageSkeletonData);
    }

    @Override
    public void performUpgrade(boolean matchCost) {
        // At the maxAgents cap, the upgrade goes to assignNextAgent and no customer is added. For
        // example, with maxAgents 4 and 4 agents, nothing new is created.
        if(stageAgents.size() < maxAgents){
            // Customer ids are 1-based (size + 1). Each customer calls SpineSkeleton.attachToSlot with itself
            // before the base spawn. Only the newly added last agent is spawned.
            stageAgents.add(new AmusementChickenCustomer(stageAgents.size()+1,this){
                @Override
                public void spawn(boolean collectProduct) {
                    SpineSkeleton.attachToSlot(customerSlot, this);
                    super.spawn(collectProduct);
                }
            });
            ((StageAgent)stageAgents.get(stageAgents.size()-1)).spawn(matchCost);
        }
        else
            assignNextAgent(matchCost);
    }

    @Override
    public void paintIdlePanel(PolygonSpriteBatch ps) {

    }

    @Override
    public void onStageOpened() {
        // Plays only if the stage sound is not already playing and the shared cooldownTimer is
        // idle. Activating the timer first blocks a replay while it runs.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int id = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                if (!SoundManager.isSoundPlayingAt(id, soundHandle)) {
                    if(!pendingSoundTimer(RollercoasterStage.this).isActive()){
                        soundTimer(RollercoasterStage.this).start();
                        soundHandle = SoundManager.playLooped(id, false);
                    }
                }
            }
        });
    }

    @Override
    public void paintAgents(PolygonSpriteBatch ps, Point camera) {
        //Agents are drawn in terms of slots
    }

    @Override
    public void onLevelLoaded() {
        // SpineSkeleton.clearSlot(customerSlot) is called before the base level-load handling runs.
        SpineSkeleton.clearSlot(customerSlot);
        // Because the slot was cleared first, the base handling starts with no customers attached
        // to it.
        super.onLevelLoaded();
    }

    @Override
    public void onPreInit() {
        //Get up all posibble animations for stage here
        String stageString = GameConfigManager.getStageName(getStageIndex());
        // The hut ids copy the stage ids, so hut and stage animations switch together.
        stageLockedAnimId = PlatformService.stringToId(stageString + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(stageString);
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

    @Override
    public void updatePanelFromBone(Bone b) {
    }
}
