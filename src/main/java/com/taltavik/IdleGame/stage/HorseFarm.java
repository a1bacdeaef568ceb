/*
 * A horse stage built directly on StageAbstract. It ties up to eight Horse agents to the skeleton
 * bones animal1 to animal8 and reads its agent cap from the "horse" config key. A Generator,
 * created lazily on upgrade or prestige, sets what each agent delivers. onAgentSpawned turns a
 * horse's production over one cycle into goods in the WareHouse, and saveProgress tags the stage
 * type as "horse".
 */
package com.taltavik.IdleGame.stage;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stageagents.Horse;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class HorseFarm extends StageAbstract {

    public static final int horseStageId = PlatformService.stringToId("horseStage");
    public static final int horseStageLockedId = PlatformService.stringToId("horseStageLocked");

    public Bone[] animalBones;

    public HorseFarm(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex,null);

        topSkeleton.setAnimation(PlatformService.stringToId("horseLocked"),-1);
        bottomSkeleton.setAnimation(pipeLockedId,-1);
        // Bone i holds "animal" + (i+1), so index 0 is animal1. performUpgrade gives each new
        // horse the bone at its list index, which relies on maxAgents staying at or below 8.
        animalBones = new Bone[8];
        for (int i = 0; i < animalBones.length; i++) {
            animalBones[i] = animation.spineSkeleton.skeleton.findBone("animal"+(i+1));
        }
        maxAgents = GameConfigManager.getMaxAgentCountForKey("horse");
        animation.setAnimation(horseStageLockedId,false,-1);
        initIdlePanel(BitmapCacher.horseSkeleton);
    }

    @Override
    public String getDefaultStageName() {
        return "H";
    }

    @Override
    public void onLevelLoaded() {
        // Rebuilds agents from scratch. The old list and the pending agent are dropped, the spawn
        // timer restarts, and the generator tier rises. performUpgrade(false) then adds one horse,
        // because the list is now empty.
        stageAgents.clear();
        pendingAgent = null;
        agentSpawnTimer.start();
        generator.upgradeTier();
        performUpgrade(false);
    }

    @Override
    public void applyPrestige() {
        // Prestige can happen before any upgrade has created the generator, so one is built here
        // with the stage's base cost and rate values.
        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        generator.upgradeTier();


    }


    @Override
    public void performUpgrade(boolean spawnNow) {
        if (stageAgents.size() < maxAgents) {
            // The index stageAgents.size() is read before the add. The first horse therefore gets
            // bone animal1 and number 1.
            stageAgents.add(new Horse(stageAgents.size() + 1,this,animalBones[stageAgents.size()]));
            stageAgents.get(stageAgents.size()-1).spawn(spawnNow);
        } else {
            assignNextAgent(spawnNow);
        }
    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int horse = Constants.ANIMAL_SOUNDS.HORSE_SOUND;
                // The sound check runs on the main thread. It plays only when nothing is playing
                // at soundId and cooldownTimer.update() returns false. The timer is then reset,
                // and the new handle goes to soundId.
                if (!SoundManager.isSoundPlayingAt(horse,soundId) && !cooldownTimer.update()) {
                    cooldownTimer.reset();
                    soundId = SoundManager.playLooped(horse, false);
                }
            }
        });

    }

    @Override
    public void loadProgress() {
        super.loadProgress();

    }

    /**
     * Handle of the last horse sound, used to tell whether it is still playing.
     */
    public long soundId;

    @Override
    public void onAgentSpawned(StageAgent agent) {
        // Value is generator production × speedMultiplier × cycleLength/60. Example: production
        // 10, multiplier 2, cycleLength 120 gives 10 × 2 × 2 = 40.
        BigDouble cost = getAgentValue(agent).times(agent.cycleLength/60f);
        warehouse.collectFromAgent(cost, agent);
    }


    public BigDouble getAgentValue(StageAgent agent){
        return generator.getProduction().times(agent.speedMultiplier);
    }

    @Override
    public void saveProgress() {
        super.saveProgress();
        // Written after the inherited save, so the stored type for this index is "horse".
        GameStorageManager.setStage(stageIndex,"type","horse");
    }

    @Override
    public void onUpgradeApplied(boolean spawnNow) {
        // Switches the top, stage and bottom skeletons to their unlocked animations.
        onActivationChanged(spawnNow);
        topSkeleton.setAnimation(PlatformService.stringToId("horse"),-1);
        animation.setAnimation(horseStageId,false,-1);
        bottomSkeleton.setAnimation(pipeIdleId,-1);

        // The generator must exist before performUpgrade spawns a horse, because getAgentValue
        // reads from it.
        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        performUpgrade(spawnNow);
    }
}
