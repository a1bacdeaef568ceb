/*
 * Configures a mining stage on top of the ChickenFarm stage behaviour. A crystal level parsed from
 * the configured stage name selects both the idle-panel bitmap and the product type. The same
 * stage name yields the locked and unlocked animation ids, and BitmapCacher's mining data supplies
 * the top, bottom and stage skeletons. Upgrades add Miner agents until maxAgents is reached and
 * then pass further upgrades to assignNextAgent. Opening the stage plays the spawn sound behind
 * the cooldown timer.
 */
package com.taltavik.IdleGame.stage.Mining;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Miner;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MiningStage extends ChickenFarm {

    /**
     * Defaults to 1 until the constructor parses it. getProductType and loadBitmap both read it,
     * so it must be set before either runs.
     */
    public int crystalLevel = 1;
    public MiningStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank,warehouse,stageIndex);
        // Reads the configured stage name from character 11 onward as an integer. A name shorter
        // than 11 characters throws StringIndexOutOfBoundsException, and a non-numeric tail throws
        // NumberFormatException. loadBitmap comes last because it depends on crystalLevel.
        crystalLevel = Integer.parseInt(GameConfigManager.getStageName(getStageIndex()).substring(11));
        maxAgents = GameConfigManager.getMaxAgentCount(getStageIndex());
        loadBitmap();
    }

    /**
     * soundTimer and pendingSoundTimer both return the same cooldownTimer, so onStageOpened
     * checks and activates one timer.
     */
    public static Timer soundTimer(MiningStage stage) {
        return stage.cooldownTimer;
    }

    public static Timer pendingSoundTimer(MiningStage stage) {
        return stage.cooldownTimer;
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public void loadAssets() {
        // Repeats the constructor's parsing, so crystalLevel and maxAgents follow the config for
        // the current stage index each time assets load. The idle-panel bitmap is not reloaded
        // here.
        crystalLevel = Integer.parseInt(GameConfigManager.getStageName(getStageIndex()).substring(11));
        maxAgents = GameConfigManager.getMaxAgentCount(getStageIndex());
    }

    public void loadBitmap() {
        initIdlePanel(BitmapCacher.getMiner(crystalLevel));
    }

    @Override
    public Product.productType getProductType() {
        // Builds the enum constant name from crystalLevel; for example, level 3 gives
        // mineCrystal3. valueOf throws IllegalArgumentException if no constant has that name.
        return Product.productType.valueOf("mineCrystal" + crystalLevel);
    }

    @Override
    public void onPreInit() {
        //Get up all posibble animations for stage here
        String stageString = GameConfigManager.getStageName(getStageIndex());
        // The locked id comes from the stage name with the suffix Locked. The hut ids reuse the
        // stage ids, so the hut and the stage switch animations together.
        stageLockedAnimId = PlatformService.stringToId(stageString + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(stageString);
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

    @Override
    public String getSubtitle() {
        String s = GameConfigManager.getStageName(getStageIndex());
        StringBuilder s2 = new StringBuilder(s);
        // Inserts a slash just before the first occurrence of Stage, e.g. fooStage2 becomes
        // foo/Stage2. If the name lacks Stage, indexOf returns -1 and insert throws
        // StringIndexOutOfBoundsException.
        s2.insert(s.indexOf("Stage"), "/");
        return s2.toString();
    }

    @Override
    public void initProductSkeleton() {
        // Loads the shared mining top data before the skeleton is built from it. The skeleton then
        // starts on the locked hut animation.
        BitmapCacher.loadMiningTopSkeleton();

        topSkeleton = new SpineSkeleton(this, BitmapCacher.miningTopSkeletonData);
        topSkeleton.setAnimation(hutLockedAnimId,-1);

        // Spine's findBone returns null if the top skeleton has no bone named product or bone2.
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadMiningBottomSkeleton();

        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.miningBottomSkeletonData);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId,-1);

        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadMiningStageSkeleton();
        animation = new SkeletonAnimation(this,BitmapCacher.miningStageSkeletonData);
    }

    @Override
    public void performUpgrade(boolean matchCost) {
        // Below maxAgents, a new Miner is appended with a 1-based id (the size before adding, plus
        // 1), and only that last agent is spawned. For example, with 2 agents and maxAgents 3, the
        // new Miner gets id 3. At the cap, the upgrade goes to assignNextAgent instead.
        if(stageAgents.size() < maxAgents){
            stageAgents.add(new Miner(stageAgents.size()+1,this));
            ((StageAgent)stageAgents.get(stageAgents.size()-1)).spawn(matchCost);
        }
        else
            assignNextAgent(matchCost);
    }

    @Override
    public void onStageOpened() {
        // Deferred through GameGDX.postToMainThread. Playback starts only if the stage sound is not
        // already playing on soundHandle and the timer is idle.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int id = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                if (!SoundManager.isSoundPlayingAt(id, soundHandle)) {
                    if(!pendingSoundTimer(MiningStage.this).isActive()){
                        soundTimer(MiningStage.this).start();
                        soundHandle = SoundManager.playLooped(id, false);
                    }
                }
            }
        });
    }

}
