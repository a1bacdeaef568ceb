/*
 * Runs a stage whose art is looked up by the prefix of its configured stage name and whose agents
 * are GenericChickenAgent objects. onPreInit derives the animation ids from the name, and the
 * three init methods build the top, bottom and stage skeletons. onUpgradeApplied then switches
 * those skeletons to their unlocked animations, resolves the grid bones, creates the Generator if
 * it is absent, and adds or assigns an agent through performUpgrade. Each spawned agent hands one
 * cycle of production to the warehouse. The grid bones feed the width, height and centre getters,
 * and while a slot is enabled this stage paints no agents.
 */
package com.taltavik.IdleGame.stage.genericStages;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Chicken;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.IdleGame.stageagents.genericAgents.GenericChickenAgent;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GenericChickenFarm extends StageAbstract {
    /**
     * When true, paintAgents draws nothing and onLevelLoaded clears the slot after the agents are
     * rebuilt.
     */
    public boolean slotEnabled;
    /**
     * Target of attachEntity; while it is null, entities are silently not attached.
     */
    public Slot slot;

    /**
     * Handle of the last looped chicken sound, checked so that a second loop is not started while
     * it still plays.
     */
    public long soundHandle;

    @Override
    public String getDefaultStageName() {
        return "@";
    }


    @Override
    public void initProductSkeleton() {
        String stageName= GameConfigManager.getStageName(getStageIndex());
        // The resource key is the text before "Stage", so "xStage2" gives "x"; a name without
        // "Stage" makes indexOf return -1 and substring throw. With no cached resources,
        // topSkeleton and both bones stay unset.
        SkeletonResources resources = BitmapCacher.getStageResources(stageName.substring(0,stageName.indexOf("Stage")));

        if(resources!=null) {
            topSkeleton = new SpineSkeleton(this,resources);
            topSkeleton.setAnimation(hutLockedAnimId, -1);
            productBone = topSkeleton.skeleton.findBone("product");
            secondaryBone = topSkeleton.skeleton.findBone("bone2");
        }
    }

    @Override
    public void initBottomSkeleton() {
        String stageName= GameConfigManager.getStageName(getStageIndex());
        // The pipe resources for the name prefix only decide whether a bottom skeleton is built;
        // the skeleton itself comes from the shared chicken bottom skeleton.
        SkeletonResources resources = BitmapCacher.getStagePipe(stageName.substring(0,stageName.indexOf("Stage")));
        if(resources!=null) {
            bottomSkeleton = new SpineSkeleton(this, BitmapCacher.chickenBottomSkeleton);
            bottomSkeleton.setAnimation(pipeLockedId, -1);
            productSlotBone = bottomSkeleton.skeleton.findBone("product");
        }
    }


    @Override
    public void initAnimation() {
        String stageName= GameConfigManager.getStageName(getStageIndex());
        // Uses the same name prefix as the other init methods.
        SkeletonResources resources = BitmapCacher.getStageSkeleton(stageName.substring(0,stageName.indexOf("Stage")));
        animation = new SkeletonAnimation(this,resources);
    }

    @Override
    public void onStageOpened() {
        //play sound
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.CHICKEN_SOUND;
                if(SoundManager.isSoundPlayingAt(soundId, soundHandle) || cooldownTimer.isActive()) return;

                cooldownTimer.start();
                soundHandle = SoundManager.playLooped(soundId, false);
            }
        });


    }

    @Override
    public void performUpgrade(boolean playIntro) {
        // Below maxAgents, a new agent is created with a 1-based index (the first agent gets 1)
        // and spawned; at the cap, the existing agents get the next assignment instead.
        if(stageAgents.size() < maxAgents) {
            stageAgents.add(new GenericChickenAgent(stageAgents.size() + 1, this));

            // Before the tutorial has been shown, the first agent is flagged and registered with
            // TutorialManager; the cast requires the agent to be a Chicken.
            if(!GameStorageManager.tutorialShown && stageAgents.size() == 1) {
                ((StageAgent)stageAgents.get(0)).tutorialActive = true;
                TutorialManager.getInstance().setChicken((Chicken)stageAgents.get(0));
            }

            ((StageAgent)stageAgents.get(stageAgents.size() - 1)).spawn(playIntro);
        } else {
            assignNextAgent(playIntro);
        }
    }

    @Override
    public void onAgentSpawned(final StageAgent instance) {
        // One agent's output is the generator rate times speedMultiplier times cycleLength/60. For
        // example, speed 2 and cycleLength 30 multiply the rate by 2*30/60 = 1.
        final BigDouble agentProduction = generator.getProduction().times(instance.speedMultiplier * instance.cycleLength / 60.0F);
        warehouse.collectFromAgent(agentProduction, instance);
    }

    @Override
    public void paintAgents(PolygonSpriteBatch g, Point shift) {
        if(slotEnabled)return;
        super.paintAgents(g,shift);
    }

    @Override
    public void onLevelLoaded() {
        // Rebuilds the agents from an empty list: the pending agent is dropped, the spawn timer
        // restarts and the generator gains a tier. performUpgrade then adds one agent, because the
        // list is now below maxAgents whenever maxAgents is above 0.
        stageAgents.clear();
        pendingAgent = null;
        agentSpawnTimer.start();
        generator.upgradeTier();
        performUpgrade(false);
        if(slotEnabled)SpineSkeleton.clearSlot(slot);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void applyPrestige() {
        if(generator == null) {
            // The generator is still null if no upgrade has been applied, so it is created here
            // before its tier is raised.
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        generator.upgradeTier();
    }



    @Override
    public void onPreInit() {
        String stageName= GameConfigManager.getStageName(getStageIndex());
        // The stage uses the stage name and name+"Locked" as its two animation ids, and the hut
        // reuses the same pair.
        stageLockedAnimId = PlatformService.stringToId(stageName+"Locked");
        stageUnlockedAnimId = PlatformService.stringToId(stageName);

        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

    @Override
    public void onUpgradeApplied(boolean playIntro) {
        // The skeletons switch to their unlocked animations, and the animation is updated once
        // before initGridBones reads the bones. The generator must exist before performUpgrade,
        // because onAgentSpawned reads its production.
        onActivationChanged(playIntro);
        if(bottomSkeleton != null)
            bottomSkeleton.setAnimation(pipeIdleId, -1);

        if(topSkeleton != null)
            topSkeleton.setAnimation(hutUnlockedAnimId, -1);
        if(animation != null) {
            animation.setAnimation(stageUnlockedAnimId, true, -1);
            animation.update();
        }
        initGridBones();
        initProductOffsets();
        if(generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }

        performUpgrade(playIntro);
    }

    public float getStageWidth() {
        return getGridWidth();
    }
    protected GenericChickenFarm() {
        super(null, null, 0,null);
    }


    @Override
    public float getGridHeight( ) {
        // Width and height are absolute distances between opposite grid bones in world space, so
        // they stay positive whichever bone lies first; initGridBones must have set all four
        // bones.
        return Math.abs(gridBottomBone.getWorldY()-gridTopBone.getWorldY());
    }
    @Override
    public float getGridWidth() {
        return Math.abs(gridRightBone.getWorldX()-gridLeftBone.getWorldX());
    }

    @Override
    public Point getCenterPoint() {
        // The centre is the midpoint of the left/right X values and of the top/bottom Y values;
        // for example, X bones at 100 and 300 give 200.
        return new Point((gridLeftBone.getWorldX()+gridRightBone.getWorldX())/2,(gridTopBone.getWorldY()+gridBottomBone.getWorldY())/2);
    }

    public void attachEntity(Entity entity) {
        if( slot != null) SpineSkeleton.attachToSlot(slot, entity);
    }
}
