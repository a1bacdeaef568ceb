/*
 * Cow stage built directly on StageAbstract, passing a null name. The constructor shows the locked
 * cow, hut and pipe animations, looks up bones animal1 to animal8 and caps cows by the "cow"
 * config key. onUpgradeApplied switches to unlocked animations, creates the generator once and
 * calls performUpgrade, which gives each new Cow the next animal bone until the cap and then calls
 * assignNextAgent. Spawned cows pay a cycle of income into the warehouse, level loads and prestige
 * raise the generator tier, and saves mark the stage as "cow".
 */
package com.taltavik.IdleGame.stage;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stageagents.Cow;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class CowFarm extends StageAbstract {

    /**
     * Eight bones, one per cow slot; cow n uses animalBones[n - 1].
     */
    public Bone[] animalBones;
    /**
     * Separate from ChickenFarm's field of the same name; BuffaloStage shares this one.
     */
    public long soundHandle;

    public static final int cowStageId = PlatformService.stringToId("cowStage");
    public static final int cowStageLockedId = PlatformService.stringToId("cowStageLocked");
    public CowFarm(Bank host, WareHouse warehouse, int stageIndex) {
        super(host, warehouse, stageIndex, null);
        topSkeleton.setAnimation(PlatformService.stringToId("cowLocked"), -1);
        bottomSkeleton.setAnimation(pipeLockedId, -1);

        animalBones = new Bone[8];
        for (int i = 0; i < animalBones.length; i++) {
            animalBones[i] = animation.spineSkeleton.skeleton.findBone("animal" + (i + 1));
        }

        maxAgents = GameConfigManager.getMaxAgentCountForKey("cow");

        animation.setAnimation(cowStageLockedId, false, -1);
        initIdlePanel(BitmapCacher.cowIdlePanel);
    }

    @Override
    public String getDefaultStageName() {
        return "#";
    }

    @Override
    public void performUpgrade(boolean newUpgrade) {
        // With three cows present, the fourth is Cow 4 on animalBones[3].
        if (stageAgents.size() < maxAgents) {
            // Each Cow takes the bone at index stageAgents.size(), read before the cow is added.
            stageAgents.add(new Cow(stageAgents.size() + 1, this, animalBones[stageAgents.size()]));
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
                int soundId = Constants.ANIMAL_SOUNDS.COW_SOUND;

                // Starts the cow sound only if it is not already playing on soundHandle and the
                // cooldown timer is idle, restarting the timer first.
                if (!SoundManager.isSoundPlayingAt(soundId, soundHandle) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundHandle = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }

    @Override
    public void onAgentSpawned(StageAgent agent) {
        // Same payout as ChickenFarm: income times cycleLength / 60, e.g. income 4 with
        // cycleLength 90 pays 6.
        BigDouble value = getAgentIncome(agent).times(agent.cycleLength / 60f);
        warehouse.collectFromAgent(value, agent);
    }

    @Override
    public void onLevelLoaded() {
        stageAgents.clear();
        pendingAgent = null;
        agentSpawnTimer.start();
        // generator is dereferenced unchecked, so it must already exist; the list is emptied first
        // so performUpgrade(false) spawns Cow 1 on animalBones[0].
        generator.upgradeTier();
        performUpgrade(false);
    }

    @Override
    public void applyPrestige() {
        // Creates the generator if no unlock has done so yet, so the tier increase has a target.
        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        generator.upgradeTier();
    }

    @Override
    public void saveProgress() {
        super.saveProgress();
        GameStorageManager.setStage(stageIndex, "type", "cow");
    }

    @Override
    public void onUpgradeApplied(boolean newUpgrade) {
        // Unlike ChickenFarm, this neither refreshes collision nor sets up grid bones or product
        // offsets.
        onActivationChanged(newUpgrade);

        topSkeleton.setAnimation(PlatformService.stringToId("cow"), -1);
        animation.setAnimation(cowStageId, false, -1);
        bottomSkeleton.setAnimation(pipeIdleId, -1);

        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        performUpgrade(newUpgrade);
    }

    public BigDouble getAgentIncome(StageAgent agent) {
        return generator.getProduction().times(agent.speedMultiplier);
    }
}
