/*
 * Base farm stage whose subclasses vary the agent type, animations, sound and symbol. The
 * constructor puts up the locked hut and stage animations from ids that onPreInit fills in, and
 * caps agents by stage index. onUpgradeApplied unlocks the stage: it switches animations,
 * refreshes collision, sets up grid bones and product offsets, creates the generator once and
 * calls performUpgrade. performUpgrade spawns numbered agents until maxAgents and otherwise calls
 * assignNextAgent. Each spawned agent pays its income into the warehouse, and onLevelLoaded and
 * applyPrestige raise the generator tier.
 */
package com.taltavik.IdleGame.stage;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stageagents.Chicken;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ChickenFarm extends StageAbstract {
    /**
     * Handle of the last chicken sound started; onStageOpened checks it so a sound that is still
     * playing is not started again.
     */
    public long soundHandle;

    public ChickenFarm(Bank host, WareHouse warehouse, int stageIndex) {
        super(host, warehouse, stageIndex, GameConfigManager.getStageName(stageIndex));

        // hutLockedAnimId and stageLockedAnimId are the ids onPreInit assigns; this class sets
        // them nowhere else.
        topSkeleton.setAnimation(hutLockedAnimId, -1);

        maxAgents = GameConfigManager.getMaxAgentCount(stageIndex);

        animation.setAnimation(stageLockedAnimId, false, -1);

        loadAssets();
    }

    @Override
    public String getDefaultStageName() {
        return "@";
    }

    @Override
    public void performUpgrade(boolean newUpgrade) {
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new Chicken(stageAgents.size() + 1, this));
            // Only the first chicken, and only while the tutorial has not been shown, is flagged
            // and handed to TutorialManager.
            if (!GameStorageManager.tutorialShown && stageAgents.size() == 1) {
                ((StageAgent) stageAgents.get(0)).tutorialActive = true;
                TutorialManager.getInstance().setChicken(((Chicken) stageAgents.get(0)));
            }
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(newUpgrade);
        } else {
            assignNextAgent(newUpgrade);
        }
    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.CHICKEN_SOUND;

                if (!SoundManager.isSoundPlayingAt(soundId, soundHandle) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundHandle = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onAgentSpawned(StageAgent agent) {
        // Pays one cycle's worth at once: production times the agent's speed multiplier times
        // cycleLength / 60; e.g. production 10, multiplier 2 and cycleLength 30 give 10 * 2 * 0.5
        // = 10.
        BigDouble value = getAgentIncome(agent).times(agent.cycleLength / 60f);
        warehouse.collectFromAgent(value, agent);
    }

    @Override
    public void onLevelLoaded() {
        stageAgents.clear(); // clear all agents
        pendingAgent = null;
        agentSpawnTimer.start();
        // generator is used here without a null check, unlike in applyPrestige, so it must already
        // exist; performUpgrade(false) then spawns agent 1 into the emptied list.
        generator.upgradeTier();
        performUpgrade(false);
    }

    @Override
    public void applyPrestige() {
        // create the generator if missing, then raise its tier
        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        generator.upgradeTier();
    }
    @Override
    public void onPreInit() {
        stageLockedAnimId = PlatformService.stringToId("chickenStageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("chickenStage");
        hutLockedAnimId = PlatformService.stringToId("chickenLocked");
        hutUnlockedAnimId = PlatformService.stringToId("chicken");
    }

    @Override
    public void onUpgradeApplied(boolean newUpgrade) {
        onActivationChanged(newUpgrade);

        bottomSkeleton.setAnimation(pipeIdleId, -1);
        topSkeleton.setAnimation(hutUnlockedAnimId, -1);

        animation.setAnimation(stageUnlockedAnimId, true, -1);

        animation.update();
        animation.update();

        // Collision is refreshed only after the two animation updates, and grid bones and product
        // offsets are read after that.
        collision.refresh();

        initGridBones();
        initProductOffsets();

        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }

        performUpgrade(newUpgrade);
    }

    @Override
    public float getGridHeight() {
        // With a grid, height is the vertical distance between the bottom and top grid bones, e.g.
        // 100 and 300 give 200; without one it is the height of collision box 1, so at least two
        // boxes must exist.
        return hasGrid ? Math.abs(gridBottomBone.getWorldY() - gridTopBone.getWorldY()) : collision.boxes.get(1).getHeight();
    }

    @Override
    public float getGridWidth() {
        return hasGrid ? Math.abs(gridRightBone.getWorldX() - gridLeftBone.getWorldX()) : collision.boxes.get(1).getWidth();
    }
    public float getFarmWidth() {
        // Without a grid the width is a fixed 475 rather than the collision box 1 width that
        // getGridWidth would give.
        return hasGrid ? getGridWidth() : 475;
    }


    @Override
    public Point getCenterPoint() {
        // Tests hasGridBones() rather than hasGrid. Without grid bones the shared cachedPoint is
        // overwritten and returned, so a caller holding it sees later changes. With grid bones a
        // new Point at the grid midpoint is returned, e.g. left 100 and right 300 give x 200.
        if (!hasGridBones()) {
            cachedPoint.x = farmCenterBone.getWorldX();
            cachedPoint.y = farmCenterBone.getWorldY();
        } else {
            return new Point((gridLeftBone.getWorldX() + gridRightBone.getWorldX()) / 2, (gridTopBone.getWorldY() + gridBottomBone.getWorldY()) / 2);
        }
        return cachedPoint;
    }

    public BigDouble getAgentIncome(StageAgent agent) {
        // Per-agent rate: generator production scaled by this agent's speedMultiplier.
        return generator.getProduction().times(agent.speedMultiplier);
    }

    public void loadAssets() {
        // Subclasses call initIdlePanel again after this, with their own panel.
        BitmapCacher.loadChickenSkeleton();
        initIdlePanel(BitmapCacher.chickenIdlePanel);
    }
}
