/*
 * Runs one production stage as a row of conveyors staffed by workers. Each upgrade adds a
 * FactoryWorker pinned to the next animal bone until maxAgents is reached, and every three workers
 * are attached to one of the three conveyors. A conveyor spawns a product when its animation fires
 * a particular event. Touching a conveyor that has workers speeds its animation for the length of
 * its timer, and while that timer runs its workers' cycles count double. Each finished worker
 * cycle calls onAgentSpawned, which passes generator-based income to the warehouse. A stage keyed
 * "comingSoon" builds no conveyors and skips all upgrade, prestige and reload work.
 */
package com.taltavik.IdleGame.stage.factory;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.PopUpManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.TutorialManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Factory extends StageAbstract {
    /**
     * Stage-skeleton bones that each conveyor skeleton follows every frame; they stay null for the
     * comingSoon stage, which never looks them up.
     */
    public Bone conveyorBone1;
    public Bone conveyorBone2;
    public Bone conveyorBone3;
    /**
     * Holds three conveyors on a regular stage and none on comingSoon, so the loops over it in
     * update, paint and handleTouch do nothing there.
     */
    public ArrayList<Conveyor> conveyors;
    /**
     * One bone per worker slot, indexed by the worker's zero-based position; performUpgrade reads
     * it before adding the worker.
     */
    public Bone[] animalBones;

    public Factory(Bank bank, WareHouse warehouse, int stageIndex, String stageId) {
        super(bank, warehouse, stageIndex, stageId);
        BitmapCacher.loadMatBitmaps();
    }

    public static final int emptyStringId = PlatformService.stringToId("");

    @Override
    public String getDefaultStageName() {
        // Any key not listed, comingSoon included, falls through to "#".
        switch (stageKey)
        {
            case "cottonfabric" : return  "z";

            case "ball" : return  "p";

            case "mug" : return  "h";

            case "cap" : return  "l";

            case "shoes" : return  "t";

            case "bag" : return  "E";

            case "pen" : return  "x";

            case "stool" : return  "j";

            case "tyre" : return  "r";

            case "pot" : return  "n";

            case "milk" : return  "v";

            case "bat" : return  "C";
        }
        return "#";
    }

    @Override
    public void initSkeletons() {
        stageLockedAnimId = PlatformService.stringToId(stageKey +"StageLocked");
        stageUnlockedAnimId =PlatformService.stringToId(stageKey + "StageIdle");
        BitmapCacher.loadFactoryStage();
        animation = new SkeletonAnimation(this, BitmapCacher.factoryStageResources);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        // Starts locked; onUpgradeApplied later switches to the unlocked idle animation. Updating
        // animation and collision once poses the skeleton so bone world positions and collision
        // bounds exist before the first frame.
        animation.setAnimation(stageLockedAnimId, false, -1);
        animation.update();
        collision.update();
        initBones();

        conveyors = new ArrayList<Conveyor>();

        // The comingSoon skeleton is not searched for conveyor or animal bones, so conveyors stays
        // empty and animalBones stays null.
        if (! stageKey.equals("comingSoon"))
        {
            conveyorBone1 =  animation.spineSkeleton.skeleton.findBone("converyor1");
            conveyorBone2 =  animation.spineSkeleton.skeleton.findBone("converyor2");
            conveyorBone3 =  animation.spineSkeleton.skeleton.findBone("converyor3");

            // The worker cap is read from the "bat" key for every stage, not from stageKey.
            maxAgents = GameConfigManager.getMaxAgentCountForKey("bat");
            animalBones = new Bone[maxAgents];
            for (int i = 0; i < animalBones.length; i++) {
                // Bone names count from 1, so slot 0 uses "animal1".
                animalBones[i] = animation.spineSkeleton.skeleton.findBone("animal" + (i + 1));
            }


            conveyors.add(new Conveyor(stageKey, conveyorBone1));
            conveyors.add(new Conveyor(stageKey, conveyorBone2));
            conveyors.add(new Conveyor(stageKey, conveyorBone3));
        }

    }

    @Override
    public void initBottomSkeleton() {
    }

    @Override
    public void initProductSkeleton() {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        // The background is picked by stage index modulo the array length, so stage indexes wrap
        // around. It is centred horizontally on the screen and vertically on the stage position,
        // and the conveyors are drawn over it.
        Bitmap toSubtract = BitmapCacher.factoryBackgrounds[stageIndex % BitmapCacher.factoryBackgrounds.length];
        Bitmap.drawRotated(g, toSubtract, GameManager.screenWidth / 2f - toSubtract.getWidth() / 2f, position.y - toSubtract.getHeight() / 2f, toSubtract.getWidth() / 2f, toSubtract.getHeight() / 2f, 0, 1, 1, 255);
        for (int i = 0; i < conveyors.size(); i++) {
            conveyors.get(i).paint4(g);
        }
    }

    @Override
    public void paintIdlePanel(PolygonSpriteBatch g) {

    }

    @Override
    public void paintBottomSkeleton(PolygonSpriteBatch g, Point cameraPos) {

    }

    @Override
    public void paintTopSkeleton(PolygonSpriteBatch g, Point cameraPos) {

    }

    @Override
    public void spawnProduct(float x, float y, Product.productType type) {
        Product product = acquireProduct(x, y, type);

        // acquireProduct can give null, and only a real product is added to the list.
        if (product != null) {
            products.add(product);
        }

    }

    @Override
    public void update() {
        super.update();
        // Runs after the base update, so conveyors follow the stage bones as they stand for this
        // frame.
        for (int i = 0; i < conveyors.size(); i++) {
            conveyors.get(i).updateConveyor();
        }
        // On the first stage, the tutorial pointer is re-placed every frame 25 units right of the
        // first conveyor until the conveyor tutorial is recorded as shown; Conveyor.isTouched
        // cancels it.
        if(stageIndex==0 && !GameStorageManager.conveyorTutorialShown)
        {
            TutorialManager.getInstance().activate();
            TutorialManager.getInstance().setPosition(conveyorBone1.getWorldX()+25,conveyorBone1.getWorldY());
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        for (int i = 0; i < conveyors.size(); i++) {
            conveyors.get(i).paint4(g);
        }
        super.paint(g, cameraPos);
    }

    @Override
    public void onUpgradeApplied(boolean applyImmediately) {
        if (stageKey.equals("comingSoon")) return;

        onActivationChanged(applyImmediately);

        // Switches from the locked animation set in initSkeletons to the unlocked idle one.
        animation.setAnimation(stageUnlockedAnimId, false, -1);

        // The generator is created once, on the first unlock, and kept across later upgrades and
        // prestiges.
        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }

        // Adds the first worker.
        performUpgrade(applyImmediately);
    }


    @Override
    public void updatePanelFromBone(Bone bone) {

    }

    @Override
    public void updateTutorial() {

    }

    @Override
    public void onStageOpened() {

    }

    @Override
    public boolean isTouchingStage(float x, float y) {

        // Button touches are handled only while the button's centre y is past the top of the stage
        // bounds; otherwise the base class decides.
        if (levelUpButton.getCenterY() > StageManager.getInstance().stageBounds.getTop()) {

            // A non-null generator means the stage is unlocked: the button buys a level and adds a
            // worker, or offers prestige when the level can't be afforded.
            if (generator != null) {
                if (levelUpButton.containsPoint((int) x, (int) y)) {
                    if (generator.canAfford(bank.getIncome())) {
                        generator.buy(bank);
                        performUpgrade(false);
                    } else if (generator.canPrestige()) {
                        showPopUp();
                    }
                    // A hit on the button consumes the touch even when nothing could be bought.
                    return true;
                }

            } else {
                // No generator yet means the stage is still locked, so the button acts as the
                // unlock button.
                if (levelUpButton.containsPoint((int) x, (int) y)) {
                    if (stageKey.equals("comingSoon")) {
                        Game.playClickSound();
                        PlatformService.showMessage("Coming soon", "New Stages Coming soon!!");
                        return true;
                    }
                    // Income must be strictly greater than upgradeCost; an exactly equal balance
                    // does not unlock.
                    if (bank.getIncome().greaterThan(upgradeCost)) {
                        Game.playClickSound();
                        bank.spendIncome(upgradeCost, "factory" + stageIndex + "upgrade");
                        onUpgradeApplied(false);
                    }
                    return true;
                }
            }

        }
        return super.isTouchingStage(x, y);
    }

    @Override
    public boolean handleTouch(int x, int y) {
        // Collecting a pending agent's coin takes priority over every other touch. The spawn timer
        // restarts for the next coin, and clearing pendingAgent makes the coin payable once.
        if (pendingAgent != null && onScreen && coinCollision.contains(x, y)) {
            agentSpawnTimer.start();
            pendingAgent.onTouch(pendingAgent.position.x, pendingAgent.position.y);
            // The coin2 animation pays twice the current production straight to the bank; for
            // example, production 50 credits 100 and shows "+100~". The gift animation opens the
            // double-production popup instead.
            if (coinSkeleton.animationId == coin2Id) {
                LevelUpManager.getInstance().view.addStageFloatingText("+" + NumberUtils.formatDefault(generator.getProduction().times(2.0)) + "~", pendingAgent.coinBone.getWorldX(), pendingAgent.coinBone.getWorldY(), 255, 255, 255, 1, this);
                LevelUpManager.getInstance().view.addCoinEmitter(pendingAgent.coinBone.getWorldX(), pendingAgent.coinBone.getWorldY(), 0.001f);
                bank.addIncome(generator.getProduction().times(2.0), null);
            } else if (coinSkeleton.animationId == doubleProductionGiftId) {
                PopUpManager.getInstance().showDoubleProductionGift(this);
            }
            pendingAgent = null;
            return true;
        }
        if (levelUpButton.containsPoint(x, y)) {
            Game.playClickSound();
        }
        // Checks the conveyors after the level-up button sound; the first conveyor that reports a
        // hit consumes the touch.
        for (int i = 0; i < conveyors.size(); i++) {
            if (conveyors.get(i).isTouched(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void performUpgrade(boolean applyImmediately) {
        if (stageKey.equals("comingSoon")) return;

        // Below the cap each upgrade adds one worker; at the cap assignNextAgent takes over.
        if (stageAgents.size() < maxAgents) {
            // The agent count before adding is the new worker's zero-based slot, so it indexes
            // animalBones, and count+1 is its 1-based index.
            stageAgents.add(new FactoryWorker(stageAgents.size() + 1, this, animalBones[stageAgents.size()]));

            stageAgents.get(stageAgents.size() - 1).spawn(applyImmediately);

            // every three workers share one conveyor
            int conveyorId = (int) Math.ceil(stageAgents.size() / 3f);
            // Example: the 4th worker gives ceil(4/3) = 2, so it joins conveyors.get(1); workers
            // 1–3 use the first conveyor and 7–9 the third.
            Conveyor conveyor = conveyors.get(conveyorId - 1);
            conveyor.addWorker((FactoryWorker) stageAgents.get(stageAgents.size() - 1));

        } else {
            assignNextAgent(applyImmediately);
        }
    }

    /**
     * One conveyor skeleton that follows a stage bone, tracks the workers assigned to it, and
     * switches between stop, idle and fast animations named from the stage key.
     */
    public class Conveyor implements AnimationEventListener {

        public Bone spawnBone;
        public Bone anchorBone;
        public ArrayList<FactoryWorker> workers;
        public SpineSkeleton skeleton;
        public Timer speedTimer;
        public int stopAnimation;
        public int fastAnimation;
        public int idleAnimation;
        public boolean isMoving;
        public CollisionSpine collision;

        public Conveyor(String id, Bone anchorBone) {
            BitmapCacher.loadConveyorSkeleton();
            skeleton = new SpineSkeleton(this, BitmapCacher.conveyorResources);
            collision = new CollisionSpine(skeleton.skeleton);
            stopAnimation = PlatformService.stringToId(id + "_stop");
            fastAnimation = PlatformService.stringToId(id + "_fast");
            idleAnimation = PlatformService.stringToId(id + "_idle");
            // A new conveyor shows the stop animation until its first worker arrives.
            skeleton.setAnimationLooped(stopAnimation, false);
            this.anchorBone = anchorBone;
            workers = new ArrayList<FactoryWorker>();
            speedTimer = new Timer(5f);
            // The product spawn point is a bone of the conveyor skeleton itself, so spawned
            // products appear where the animation puts it.
            spawnBone = skeleton.skeleton.findBone("productSpawn");

        }


        /**
         * Maps a stage key to its product type; any unlisted key yields bat.
         */
        private Product.productType getProductTypeFor(String id) {
            switch (id) {
                case "bat":
                    return Product.productType.bat;
                case "pen":
                    return Product.productType.pan;
                case "ball":
                    return Product.productType.ball;
                case "bag":
                    return Product.productType.bag;
                case "cap":
                    return Product.productType.cap;
                case "cottonfabric":
                    return Product.productType.cottonFabric;
                case "mug":
                    return Product.productType.mug;
                case "pot":
                    return Product.productType.steelPot;
                case "milk":
                    return Product.productType.milk;
                case "tyre":
                    return Product.productType.tyre;
                case "shoes":
                    return Product.productType.shoe;
                case "stool":
                    return Product.productType.stool;
            }
            return Product.productType.bat;
        }

        public void addWorker(FactoryWorker worker) {
            workers.add(worker);
            if (workers.size() > 0) {
                // isMoving makes only the first worker start the idle animation; later workers
                // leave the running animation alone.
                if (!isMoving) {
                    isMoving = true;
                    skeleton.setAnimation(idleAnimation, -1);
                }
            }
        }


        @Override
        public void animationEventOfSkeleton(int entryId, float time, String name) {

            // Only the animation event with id 19 spawns a product; every other event on this
            // skeleton is ignored.
            if (entryId == 19) {
                spawnProduct(spawnBone.getWorldX(), spawnBone.getWorldY(), getProductTypeFor(stageKey));
            }
        }

        public void paint4(PolygonSpriteBatch g) {
            SpineSkeleton.renderAtOrigin(g, skeleton.skeleton);
        }

        public boolean isTouched(float x, float y) {
            // Needs at least one worker and a hit on the attachment named "boundingbox".
            if (workers.size() > 0 && collision.getCollisionName(x, y).equals("boundingbox")) {
                // Touches while the boost runs don't restart it, but they still consume the touch.
                if (!speedTimer.isActive()) {
                    speedTimer.start();
                    setAnimationKeepScale(fastAnimation,-1);
                    TutorialManager.getInstance().cancel();
                }
                return true;
            }
            return false;
        }

        // switches animation while keeping the playback position in proportion
        public void setAnimationKeepScale(int id, int loop) {
            // Example: at 1.2 of a 2.0 animation the ratio is 0.6, so on a new 1.0 animation
            // playback resumes at 0.6, with no jump in belt position.
            float elapsedTime = skeleton.getTrackTime();
            float totalTime = skeleton.getTrackEndTime();
            skeleton.setAnimation(id, loop);
            elapsedTime = elapsedTime / totalTime;
            skeleton.setTrackTime(skeleton.getTrackEndTime() * elapsedTime);
        }

        public void updateConveyor() {
            // Stops the belt once when the last worker is gone; isMoving keeps this from
            // restarting the stop animation each frame.
            if (workers.size() == 0 && isMoving) {
                isMoving = false;
                skeleton.setAnimation(stopAnimation, -1);
            }

            // The skeleton is moved to its anchor bone before updating, so collision bounds match
            // the drawn position.
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.update();
            collision.update();

            // When the boost timer finishes, the belt returns to idle at the same relative
            // playback point.
            if (speedTimer.update()) {
                speedTimer.stop();
                setAnimationKeepScale(idleAnimation,-1);
            }
            // Copied to every worker each frame, so workers' cycles run at double rate exactly
            // while the timer is active.
            for (int i = 0; i < workers.size(); i++) {
                workers.get(i).isSpeedBoosted = speedTimer.isActive();
            }
        }

        @Override
        public void animationStateCompleteOfSkeleton(int entryId) {
        }

        @Override
        public void animationInterruptedOfSkeleton(int entryId, int loopCount) {
        }
    }

    @Override
    public void applyPrestige() {
        if (stageKey.equals("comingSoon")) return;
        // Prestige can arrive before the first unlock, so the generator is created here as well.
        if (generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        generator.upgradeTier();
    }

    @Override
    public void onAgentSpawned(StageAgent agent) {
        // Income for one cycle is per-cycle production scaled by cycleLength/60. Example:
        // production 10, speedMultiplier 1 and cycleLength 600 give 10 × 10 = 100.
        BigDouble money = calculateAgentIncome(agent).times(agent.cycleLength / 60f);
        warehouse.collectFromAgent(money, agent);
    }

    public BigDouble calculateAgentIncome(StageAgent agent) {
        return generator.getProduction().times(agent.speedMultiplier);
    }


    @Override
    public void onLevelLoaded() {
        if (stageKey.equals("comingSoon")) return;

        // Workers are rebuilt from scratch: both the stage list and each conveyor's list are
        // cleared, so no stale worker remains on a belt.
        stageAgents.clear();
        for (int i = 0; i < conveyors.size(); i++) {
            conveyors.get(i).workers.clear();
        }

        pendingAgent = null;
        agentSpawnTimer.start();
        // Dereferences generator, so the stage must already have been unlocked before this runs.
        generator.upgradeTier();
        performUpgrade(false);
    }

    @Override
    public void saveProgress() {
        super.saveProgress();
        // The stored type is always "bat", whatever stageKey is.
        GameStorageManager.setStage(stageIndex, "type", "bat");
    }

    @Override
    public void loadProgress() {
        super.loadProgress();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
