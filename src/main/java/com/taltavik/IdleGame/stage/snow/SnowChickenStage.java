/*
 * Defines the snow variant of the chicken farm stage. It supplies its own snow-themed hut, pipe
 * and stage skeletons, and derives its product type and animation ids from the stage name that
 * GameConfigManager holds for this stage index. Each upgrade adds one agent until maxAgents is
 * reached, then hands further upgrades to assignNextAgent. When the stage opens, the spawn sound
 * is played on the main thread, gated by the shared cooldownTimer.
 */
package com.taltavik.IdleGame.stage.snow;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.ChickenFarm;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Chicken;
import com.taltavik.IdleGame.stageagents.SnowChickenAgent;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SnowChickenStage extends ChickenFarm {
    /**
     * Product type this stage produces, fixed once in the constructor and returned by
     * getProductType.
     */
    public Product.productType chickenProduct;

    public SnowChickenStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex);
        // The enum constant is looked up by the stage name plus "Product", so a stage named
        // "XStage1" needs a constant named "XStage1Product"; if none exists, valueOf throws
        // IllegalArgumentException and construction fails.
        chickenProduct = Product.productType.valueOf(GameConfigManager.getStageName(getStageIndex()) + "Product");
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    @Override
    public Product.productType getProductType() {
        return chickenProduct;
    }

    @Override
    public String getSubtitle() {
        // Inserts a slash just before the first "Stage" in the name, so "XStage1" becomes
        // "X/Stage1"; a name without "Stage" gives index -1 and insert throws
        // StringIndexOutOfBoundsException.
        String stageName = GameConfigManager.getStageName(getStageIndex());
        StringBuilder sb = new StringBuilder(stageName);
        sb.insert(stageName.indexOf("Stage"), "/");
        return sb.toString();
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadSnowHutSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.snowHutSkeleton);
        // hutLockedAnimId is the "<name>Locked" id set in onPreInit, so the hut starts in the same
        // locked state as the stage.
        topSkeleton.setAnimation(hutLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadSnowPipeSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.snowPipeSkeleton);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadSnowStageSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.snowStageSkeleton);
    }

    @Override
    public void performUpgrade(boolean onLoad) {
        // Below the cap, a new agent is added with a 1-based id equal to the new list size, e.g.
        // the third agent gets id 3, and only that newest agent is spawned.
        if (stageAgents.size() < maxAgents) {
            stageAgents.add(new SnowChickenAgent(stageAgents.size() + 1, this) {
                @Override
                public void loadAnimation() {
                    // The agent's skeleton is chosen from the stage name of this stage's index,
                    // which getAnimalId returns.
                    animation = new SkeletonAnimation(this,
                            BitmapCacher.getSnowChicken(GameConfigManager.getStageName(SnowChickenStage.getAnimalId(SnowChickenStage.this))));
                }
            });

            // Only the very first agent of a stage takes part in the tutorial, and only while the
            // tutorial has not been shown; it is flagged and handed to TutorialManager as a
            // Chicken.
            if (!GameStorageManager.tutorialShown && stageAgents.size() == 1) {
                ((StageAgent) stageAgents.get(0)).tutorialActive = true;
                TutorialManager.getInstance().setChicken((Chicken) stageAgents.get(0));
            }
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(onLoad);
        } else {
            // At the cap no agent is created; the upgrade goes to assignNextAgent instead.
            assignNextAgent(onLoad);
        }
    }

    @Override
    public void onStageOpened() {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundID = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                // The looped sound starts only if it is not already playing at the stored handle
                // and the cooldown is idle, so repeated openings don't stack copies of it.
                if (!SoundManager.isSoundPlayingAt(soundID, soundHandle) && !getTimer(SnowChickenStage.this).isActive()) {
                    getSoundTimer(SnowChickenStage.this).start();
                    // The handle is kept so the next opening can check whether this instance is
                    // still playing.
                    SnowChickenStage.this.soundHandle = SoundManager.playLooped(soundID, false);
                }
            }
        });
    }

    @Override
    public void onPreInit() {
        String name = GameConfigManager.getStageName(getStageIndex());
        stageLockedAnimId = PlatformService.stringToId(name + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(name);
        // Hut ids reuse the stage ids, so the hut and the stage switch between locked and unlocked
        // using the same animation names.
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

    @Override
    public void loadAssets() {
        // The idle panel uses the same per-stage snow chicken resource that the agents load.
        initIdlePanel(BitmapCacher.getSnowChicken(GameConfigManager.getStageName(stageIndex)));
    }

    public static Timer getTimer(SnowChickenStage snowChickenStage) {
        return snowChickenStage.cooldownTimer;
    }

    public static Timer getSoundTimer(SnowChickenStage snowChickenStage) {
        // Returns the same cooldownTimer as getTimer, so the check in onStageOpened and the start
        // act on one timer.
        return snowChickenStage.cooldownTimer;
    }

    public static int getAnimalId(SnowChickenStage snowChickenStage) {
        // Exposes the stage index, which the anonymous agent uses to look up its skeleton by stage
        // name.
        return snowChickenStage.stageIndex;
    }
}
