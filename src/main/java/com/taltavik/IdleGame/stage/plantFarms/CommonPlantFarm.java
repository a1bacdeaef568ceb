/*
 * Provides a plant farm stage on StageAbstract that pairs a list of Plant agents with one Farmer
 * who is updated against them. Upgrades add plants on entries of bones until maxAgents. Each plant
 * earns the generator's production times its speed, and each spawn deposits one cycle of that into
 * the warehouse. onUpgradeApplied and applyPrestige create the Generator lazily. The farmer is
 * placed once on the first update, then moved, drawn and updated with the stage.
 */
package com.taltavik.IdleGame.stage.plantFarms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Farmer;
import com.taltavik.IdleGame.stageagents.Plant;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;

public class CommonPlantFarm extends StageAbstract
{

    public int plantKey;
    /**
     * Each plant's slot is indexed by the plant count, so this array needs at least maxAgents
     * entries.
     */
    public Bone[] bones;
    public Farmer farmer;
    /**
     * This becomes true after the first update places the farmer, so the starting position is
     * applied only once.
     */
    public boolean positioned;
    protected CommonPlantFarm(){super(null,null,0,null);}

    public BigDouble getAgentIncome(StageAgent agent) {
        // For example, production 5 with speedMultiplier 1.5 gives 7.5 for that agent.
        return generator.getProduction().times(agent.speedMultiplier);
    }

    @Override
    public String getDefaultStageName() {
        return null;
    }

    public void applyProductSkin()
    {
        //All Stages should replace this with appropriate PlantKey

        topSkeleton.setAnimation(plantKey,-1);
    }

    public void playLockedAnimation()
    {
        //All Stages should replace this with appropriate PlantKey

        animation.setAnimation(plantKey,false,-1);
    }

    @Override
    public void performUpgrade(boolean showEffect) {
        if(stageAgents.size()<maxAgents)
        {
            Bone b = bones[stageAgents.size()];
            stageAgents.add(new Plant(stageAgents.size()+1,this,b,null));
            stageAgents.get(stageAgents.size()-1).spawn(showEffect);
        }else{
            assignNextAgent(showEffect);
        }
    }

    @Override
    public void shiftVertically(float delta) {
        super.shiftVertically(delta);
        farmer.moveY(delta);
    }
    /**
     * Holds the id from playLooped, which the next open checks so that a second loop is not
     * started while one plays.
     */
    public long soundId;
    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundKey = Constants.ANIMAL_SOUNDS.PLANT;
                // start the animal sound only if it is not already playing and the timer is idle
                if (!SoundManager.isSoundPlayingAt(soundKey,soundId) && !cooldownTimer.isActive()) {
                    cooldownTimer.start();
                    soundId = SoundManager.playLooped(soundKey,false);
                }
            }
        });
    }

    @Override
    public void onAgentSpawned(StageAgent stageAgent) {
        // One cycle's income is the agent rate times cycleLength/60. For example, rate 20 with
        // cycleLength 30 gives 20 × 0.5 = 10 sent to the warehouse.
        BigDouble income = getAgentIncome(stageAgent).times(stageAgent.cycleLength/60.0F);
        warehouse.collectFromAgent(income,stageAgent);
    }

    @Override
    public void onLevelLoaded() {
        // Clearing the plants makes the performUpgrade below start again at bones[0] with plant 1.
        // generator must already exist by this point.
        stageAgents.clear();
        pendingAgent = null;
        agentSpawnTimer.start();
        generator.upgradeTier();
        performUpgrade(false);
    }

    @Override
    public void applyPrestige() {
        if(generator==null)
            generator = new Generator(this,baseUpgradeCost,baseProductionRate,productionGainPerLevel,maxUpgradeLevel);
        generator.upgradeTier();
    }
    @Override
    public void saveProgress() {
        super.saveProgress();
        GameStorageManager.setStage(stageIndex, "type",stageKey);
    }

    @Override
    public void paint(PolygonSpriteBatch polybatch, Point cameraOffset) {
        super.paint(polybatch,cameraOffset);
        farmer.paint(polybatch,cameraOffset);
    }
    @Override
    public void onUpgradeApplied(boolean showEffect) {

        onActivationChanged(showEffect);
        applyProductSkin();
        playLockedAnimation();


        // On the first run the animation is advanced twice before initGridBones, and update later
        // puts the farmer at gridLeftBone instead of hutBone.
        if(Game.isFirstRun)
        {
            animation.update();
            animation.update();

            initGridBones();
        }

        if(generator==null)
        generator = new Generator(this,baseUpgradeCost,baseProductionRate,productionGainPerLevel,maxUpgradeLevel);

        // This runs last, so the skin, the animation and the generator are ready before a plant
        // spawns.
        performUpgrade(showEffect);
    }

    @Override
    public void update() {
        super.update();
        if(!positioned)
        {
            if(Game.isFirstRun)
                farmer.setPosition(gridLeftBone.getWorldX(),gridLeftBone.getWorldY());
            else
                farmer.setPosition(hutBone.getWorldX(),hutBone.getWorldY());
            positioned = true;
        }
        // The home bone is reassigned every frame, unlike the position, which is set once above.
        if(!Game.isFirstRun)
            farmer.setHomeBone(hutBone);
        else
            farmer.setHomeBone(gridLeftBone);

        farmer.updateWithPlants(stageAgents,1* GameGDX.instance.getFrameScale());
    }
}
