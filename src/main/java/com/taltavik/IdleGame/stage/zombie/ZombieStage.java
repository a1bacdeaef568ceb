/*
 * Defines a zombie stage built on the mining stage. It produces antidote and uses zombie hut, pipe
 * and stage skeletons. Its crystal level is parsed from the stage name and used to pick the idle
 * panel resource. Each upgrade adds a ZombieChickenAgent until maxAgents is reached, then defers
 * to assignNextAgent. Opening the stage plays a looped zombie sound on the main thread, gated by
 * the cooldown timer.
 */
package com.taltavik.IdleGame.stage.zombie;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.Mining.MiningStage;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.IdleGame.stageagents.ZombieChickenAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ZombieStage extends MiningStage {
    public ZombieStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // the level number follows the first 11 characters of the stage name
        crystalLevel = Integer.parseInt(GameConfigManager.getStageName(getStageIndex()).substring(11));
        // The parse before this line requires the name to have more than 11 characters and only
        // digits after them; for example, an 11-character prefix followed by "4" gives
        // crystalLevel 4, while anything else throws NumberFormatException.
        maxAgents = GameConfigManager.getMaxAgentCount(this.getStageIndex());
        loadBitmap();
    }

    @Override
    public void loadBitmap() {
        // Picks the idle panel resource by crystal level rather than by stage name.
        initIdlePanel(BitmapCacher.getZombie(crystalLevel));
    }

    @Override
    public Product.productType getProductType() {
        // Every zombie stage produces antidote, whatever its name.
        return Product.productType.antidote;
    }

    @Override
    public String getSubtitle() {
        // Returns a fixed subtitle, unlike the snow stages, which build theirs from the stage
        // name.
        return "zombie/cash";
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadZombieHutSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.zombieHutSkeleton);
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadZombiePipeSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.zombiePipeSkeleton);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        // Zombie character resources are loaded together with the stage skeleton, before the
        // SkeletonAnimation is built.
        BitmapCacher.loadZombieCharacters();
        BitmapCacher.loadZombieStageSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.zombieStageSkeleton);
    }

    @Override
    public void performUpgrade(boolean onLoad) {
        if (stageAgents.size() < maxAgents) {
            // Agents get 1-based ids equal to the new list size, and only the newly added one is
            // spawned.
            stageAgents.add(new ZombieChickenAgent(stageAgents.size() + 1, this));
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(onLoad);
        } else {
            assignNextAgent(onLoad);
        }
    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundID = Constants.ANIMAL_SOUNDS.BRAAAINN;
                // Plays the looped sound only when it is not already playing at soundHandle and
                // cooldownTimer is idle, then stores the new handle for the next check.
                if (!SoundManager.isSoundPlayingAt(soundID, soundHandle) && !getTimer(ZombieStage.this).isActive()) {
                    getSoundTimer(ZombieStage.this).start();
                    ZombieStage.this.soundHandle = SoundManager.playLooped(soundID, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        String name = GameConfigManager.getStageName(getStageIndex());
        stageLockedAnimId = PlatformService.stringToId(name + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(name);
        hutLockedAnimId = stageLockedAnimId;
        // Hut animation ids reuse the stage ids derived from the stage name.
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

    public static Timer getTimer(ZombieStage zombieStage) {
        return zombieStage.cooldownTimer;
    }

    public static Timer getSoundTimer(ZombieStage zombieStage) {
        // Returns the same cooldownTimer as getTimer, so the gate and the start in onStageOpened
        // act on one timer.
        return zombieStage.cooldownTimer;
    }
}
