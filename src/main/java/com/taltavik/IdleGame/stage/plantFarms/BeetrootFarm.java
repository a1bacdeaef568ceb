/*
 * Runs a plant stage where Plant agents stand on numbered skeleton bones and a Farmer moves among
 * them. The constructor sets maxAgents from config, shows the locked animation and skin, and
 * collects the bones. onUpgradeApplied later unlocks the art, builds the Generator if it is
 * absent, adds or assigns an agent and creates the farmer. Each update places the farmer once,
 * refreshes its home bone and drives it over the agent list, and paintAgents draws the farmer in Y
 * order among the plants. Subclasses change the product, animations and idle panel by overriding
 * the skin and animation methods.
 */
package com.taltavik.IdleGame.stage.plantFarms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Farmer;
import com.taltavik.IdleGame.stageagents.Plant;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class BeetrootFarm extends StageAbstract {
    /**
     * Computed once, when the class loads, from fixed animation names.
     */
    public static final int beetrootStageAnim = PlatformService.stringToId("beetrootStage");
    public static final int beetrootLockedAnim = PlatformService.stringToId("beetrootStageLocked");

    /**
     * The number of bones initBones2 looks up; resetAnimalCount replaces the starting value of 8
     * with maxAgents.
     */
    public int animalCount = 8;
    public Bone[] animalBones;

    public Farmer farmer = null;
    /**
     * Set after the farmer's first placement, so update positions it only once; nothing here
     * resets it.
     */
    public boolean positionSet;
    public long soundHandle;

    public BeetrootFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex, null);

        // maxAgents must be set before initBones2, which sizes the bone array from it.
        maxAgents = GameConfigManager.getMaxAgentCount(stageIndex);
        playLockedAnimation();
        applyDefaultSkin();
        initBones2();
    }
    @Override
    public String getDefaultStageName() {
        return "[";
    }
    public void applyDefaultSkin() {
        initIdlePanel(BitmapCacher.beetrootIdlePanel);
    }

    public void applyProductSkin() {
        topSkeleton.setAnimation(PlatformService.stringToId("beetroot"), -1);
    }

    @Override
    public Product.productType getProductType() {
        return Product.productType.beetRoot;
    }

    public void playLockedAnimation() {
        animation.setAnimation(beetrootLockedAnim, false, -1);
    }


    public void resetAnimalCount() {
        // Keeps the bone count equal to the agent cap, so performUpgrade stays inside animalBones.
        animalCount = maxAgents;
    }

    public void applySecondarySkin() {
        bottomSkeleton.setAnimation(pipeIdleId, -1);
    }

    public void playUnlockedAnimation() {
        animation.setAnimation(beetrootStageAnim, false, -1);
    }

    public void createFarmer() {
        farmer = new Farmer(this);
    }

    @Override
    public void initProductSkeleton() {
        super.initProductSkeleton();
        // Replaces the locked animation set by the superclass with the beetroot one.
        topSkeleton.setAnimation(PlatformService.stringToId("beetrootLocked"), -1);
    }

    @Override
    public void performUpgrade(boolean playIntro) {
        if(stageAgents.size() < maxAgents) {
            // The current agent count is the index of the next free bone; for example, with 3
            // agents the fourth plant goes on animal4 with index 4.
            Bone bone = animalBones[stageAgents.size()];
            int index = stageAgents.size() + 1;
            stageAgents.add(new Plant(index, this, bone, BitmapCacher.beetrootIdlePanel));
            ((StageAgent)stageAgents.get(stageAgents.size() - 1)).spawn(playIntro);
        } else {
            assignNextAgent(playIntro);
        }
    }
    @Override
    public void shiftVertically(float dy) {
        super.shiftVertically(dy);
        // The farmer is moved by the same offset as the stage.
        if (farmer != null) farmer.moveY(dy);
    }
    @Override
    public void onStageOpened() {
        //play sound
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.PLANT;
                if(SoundManager.isSoundPlayingAt(soundId, soundHandle) || cooldownTimer.isActive()) return;

                cooldownTimer.start();
                soundHandle = SoundManager.playLooped(soundId, false);
            }
        });
    }

    @Override
    public void onAgentSpawned(final StageAgent instance) {
        // One cycle's output is the income times cycleLength/60; for example, income 10 and
        // cycleLength 120 give 20.
        final BigDouble agentProduction = getAgentIncome(instance).times(instance.cycleLength / 60.0F);
        warehouse.collectFromAgent(agentProduction, instance);
    }

    @Override
    public void paintAgents(PolygonSpriteBatch g, Point shift) {
        // Works as a flag, not a counter: it becomes 1 once the farmer is drawn. The farmer is
        // drawn just before the first agent whose Y exceeds its own, or after all the agents if
        // there is none.
        int currNumAgents = 0;
        for(int i = 0; i < stageAgents.size(); i++) {
            if (currNumAgents == 0 && farmer != null && ((StageAgent)stageAgents.get(i)).position.y > farmer.getPositionPoint().y) {
                farmer.paint(g, shift);
                currNumAgents++;
            }

            ((StageAgent)stageAgents.get(i)).paint(g, shift);
        }
        if (currNumAgents == 0 && farmer != null)
            farmer.paint(g, shift);
    }


    @Override
    public void onLevelLoaded() {
        // Agents are rebuilt from empty, and one new agent is spawned after the generator gains a
        // tier.
        stageAgents.clear();
        pendingAgent = null;
        agentSpawnTimer.start();
        generator.upgradeTier();
        performUpgrade(false);
    }


    @Override
    public void applyPrestige() {
        // The generator is still null if no upgrade has been applied, so it is created before its
        // tier is raised.
        if(generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        generator.upgradeTier();
    }

    @Override
    public void onUpgradeApplied(boolean playIntro) {
        onActivationChanged(playIntro);
        applyProductSkin();
        playUnlockedAnimation();
        collision.refresh();

        // On the first run, the animation is advanced twice before initGridBones reads the bones;
        // update later places the farmer on these grid bones.
        if(Game.isFirstRun) {
            animation.update();
            animation.update();

            initGridBones();
        }

        if(generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }

        // The generator exists before performUpgrade, and createFarmer runs after the plants. Each
        // call replaces the farmer, but positionSet is not cleared here, so a replacement farmer
        // only gets a position if none was set before.
        performUpgrade(playIntro);
        applySecondarySkin();
        createFarmer();
    }

    @Override
    public void update() {
        super.update();

        if (farmer == null) return;

        // The first placement uses the left grid bone during the first run when grid bones exist,
        // and the hut bone otherwise.
        if (!positionSet) {

            if (Game.isFirstRun && hasGridBones()) {
                farmer.setPosition(gridLeftBone.getWorldX(), gridLeftBone.getWorldY());
            } else {
                farmer.setPosition(hutBone.getWorldX(), hutBone.getWorldY());
            }
            positionSet = true;
        }

        // The home bone is chosen again every frame by the same rule, so it follows changes to
        // isFirstRun or to the grid bones.
        if(Game.isFirstRun && hasGridBones()) {
            farmer.setHomeBone(gridLeftBone);
        } else {
            farmer.setHomeBone(hutBone);
        }

        // Farmer movement over the plants is scaled by the current frame scale.
        farmer.updateWithPlants(stageAgents, GameGDX.instance.getFrameScale() * 1f);
    }

    public BigDouble getAgentIncome(StageAgent instance) {
        // Income is the generator's production scaled by the agent's speed multiplier; for
        // example, 50 at speed 1.5 gives 75.
        return generator.getProduction().times(instance.speedMultiplier);
    }

    public void initBones2() {
        resetAnimalCount();
        // Bones are named animal1 to animalN; a name that Spine's findBone cannot find leaves a
        // null entry.
        animalBones = new Bone[animalCount];
        for(int i = 0; i < animalBones.length; i++) {
            animalBones[i] = animation.spineSkeleton.skeleton.findBone("animal" + (i + 1));
        }
    }


}
