/*
 * Runs a zoo stage: it builds the zoo skeleton, up to five animals, seven chairs and a pool of
 * fifteen customers, then grows with each upgrade. While fewer than fifteen customers are stage
 * agents, an upgrade widens the usable chairs, reveals the next animal and moves a random waiting
 * customer into stageAgents. After that, each upgrade raises one agent's speedMultiplier in
 * rotation. Customers move between freeCustomers, activeCustomers and chairs: trySpawnCustomer
 * seats a ready one, update drops those flagged for removal, and releaseCustomer returns them to
 * the free pool. Animals pay out through onAgentSpawned, and a stageKey of comingSoon skips
 * content and upgrades.
 */
package com.taltavik.IdleGame.stage.zoo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.ZooCustomer;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Collections;

public class Zoo extends StageAbstract {

    /**
     * animalsShown counts revealed animals from the front of zooAnimals; chairLimit caps both how
     * many chairs, counted from the start of chairs, customers may use and how many customers may
     * be active at once.
     */
    public int animalsShown = 0, chairLimit;
    public int maxAnimals = 5;

    /**
     * chairs and seatBones stay index-aligned because placeAtPosition removes from both at the
     * same index. freeCustomers holds customers findReadyCustomer may hand out, and
     * activeCustomers holds those walking, seated or leaving, which update and paintAgents
     * iterate.
     */
    public ArrayList animalBones, zooAnimals, waitingCustomers, servingCustomers, freeCustomers, seatBones, chairs, spawnBones, activeCustomers;
    public SkeletonResources animalResources;

    /**
     * Holds the result of the last refreshSpawnState; while true, releaseCustomer does not try to
     * seat another customer.
     */
    public boolean spawnPending;

    public Zoo(Bank bank, WareHouse warehouse, int index, String stageKey) {
        super(bank, warehouse, index, stageKey);
    }

    /**
     * Linear scan for the spawn bone closest to toBone in world space; the strict less-than keeps
     * the earliest bone on ties, and null comes back if spawnBones is empty.
     */
    private Bone findNearestSpawn(Bone toBone) {
        Bone nearest = null;
        float bestDist = Float.MAX_VALUE;

        for (int i = 0; i < spawnBones.size(); i++) {
            float d = Utility.distance(
                    toBone.getWorldX(), toBone.getWorldY(),
                    ((Bone) spawnBones.get(i)).getWorldX(),
                    ((Bone) spawnBones.get(i)).getWorldY()
            );

            if (d < bestDist) {
                bestDist = d;
                nearest = (Bone) spawnBones.get(i);
            }
        }
        return nearest;
    }

    @Override
    public String getDefaultStageName() {
        return "\\";
    }

    private Product.productType productTypeFor(String stageKey) {
        return Product.productType.moneybag;
    }

    /**
     * Picks uniformly among unoccupied chairs within the first chairLimit entries; with chairLimit
     * 3 and seven chairs only chairs 0 to 2 are candidates, and null means none of them is free.
     */
    private CustomerChair findFreeChair() {
        ArrayList free = new ArrayList();
        for (int i = 0; i < Math.min(chairLimit, chairs.size()); i++) {
            CustomerChair c = (CustomerChair) chairs.get(i);
            if (!c.occupied) free.add(c);
        }
        if (free.size() == 0) return null;
        return (CustomerChair) free.get(PlatformService.randomInt(free.size()));
    }

    /**
     * Customers already flagged by shouldRemove are leaving and do not count against chairLimit.
     */
    private int countActiveCustomers() {
        int count = 0;
        for (int i = 0; i < activeCustomers.size(); i++) {
            ZooCustomer c = (ZooCustomer) activeCustomers.get(i);
            if (!c.shouldRemove()) count++;
        }
        return count;
    }

    /**
     * Takes a random waiting customer, records it in servingCustomers and drops it from both
     * waitingCustomers and freeCustomers, so findReadyCustomer can only reach it through
     * stageAgents afterwards; waitingCustomers must not be empty.
     */
    private StageAgent dequeueWaitingCustomer() {
        ArrayList waitingCustomers = this.waitingCustomers;
        ZooCustomer customer = (ZooCustomer) waitingCustomers.get(PlatformService.randomInt(waitingCustomers.size()));
        servingCustomers.add(customer);
        waitingCustomers.remove(customer);
        freeCustomers.remove(customer);
        return customer;
    }

    /**
     * The per-cycle rate is the generator's production scaled by the agent's speedMultiplier, e.g.
     * production 5 with multiplier 2 gives 10; it is zero when there is no generator or no agent.
     */
    public BigDouble calculateIncome(StageAgent agent) {
        if (generator != null && agent != null) {
            return generator.getProduction().times(agent.speedMultiplier);
        }
        return new BigDouble(0.0);
    }

    @Override
    public StageAgent pickRandomAgent() {
        if (activeCustomers.size() > 0) {
            return (StageAgent) activeCustomers.get(PlatformService.randomInt(activeCustomers.size()));
        }

        return null;
    }

    @Override
    public void initIdlePanel(SkeletonResources skeletonResources) {
        idlePanelSkeleton = new SpineSkeleton(this, skeletonResources);
        idlePanelSkeleton.setAnimationLooped(PlatformService.stringToId("idlePanel"), true);
    }

    @Override
    public void initSkeletons() {

        spawnOffsetsX = new NumberPool<>(new Float[]{12f, 6f, -12f});
        spawnOffsetsY = new NumberPool<>(new Float[]{-10f});

        animalBones = new ArrayList();
        zooAnimals = new ArrayList();

        waitingCustomers = new ArrayList();
        servingCustomers = new ArrayList();
        seatBones = new ArrayList();
        chairs = new ArrayList();
        spawnBones = new ArrayList();
        activeCustomers = new ArrayList();

        // animation ids for the locked and idle stage states
        stageLockedAnimId = PlatformService.stringToId(stageKey + "StageLocked");
        stageUnlockedAnimId = PlatformService.stringToId(stageKey + "StageIdle");

        Bitmap.loadPackage("Images/GameObjects/zoo/package");
        Bitmap.loadPackage("Images/GameObjects/restaurant/package");

        BitmapCacher.loadZooSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.zooSkeleton);

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

        // The locked animation is set and applied before collision.refresh so the bounds are taken
        // from the posed skeleton.
        animation.setAnimation(stageLockedAnimId, false, -1);

        animation.update();

        collision.refresh();


        initBones();
        productSlotBone = animation.spineSkeleton.skeleton.findBone("product");


        // The comingSoon stage gets no animals and no idle panel, so zooAnimals and animalBones
        // stay empty for it.
        if (!stageKey.equals("comingSoon")) {
            animalResources = new SkeletonResources("Images/GameObjects/zoo/animals/" + stageKey, 0.5f);
            SkeletonResources idlePanelResources = new SkeletonResources("Images/GUI/animals/" + stageKey, 0.5f);
            for (int i = 0; i < 5; i++) {
                animalBones.add(animation.spineSkeleton.skeleton.findBone("animal" + (i + 1)));
                zooAnimals.add(new ZooAnimal(i + 1, this, animalResources));

            }

            initIdlePanel(idlePanelResources);
        }
        Debug.log("");

        // Seat bones are named 1 through 7.
        for (int i = 0; i < 7; i++) {
            seatBones.add(animation.spineSkeleton.skeleton.findBone((i + 1) + ""));
        }

        // The fifteen customers start in both waitingCustomers and freeCustomers; the waiting list
        // created above is replaced here.
        waitingCustomers = new ArrayList();
        freeCustomers = new ArrayList();

        for (int i = 0; i < 15; i++) {
            waitingCustomers.add(new ZooCustomer(0, this));
            freeCustomers.add(this.waitingCustomers.get(i));
        }

        // Each chair wraps the seat bone of the same index, which keeps chairs and seatBones
        // aligned.
        for (int i = 0; i < 7; i++) {
            CustomerChair c = new CustomerChair((Bone) seatBones.get(i));
            chairs.add(c);
        }

        for (int i = 0; i < 5; i++) {
            spawnBones.add(animation.spineSkeleton.skeleton.findBone("spawn" + (i + 1)));
        }

    }

    @Override
    public void initProductSkeleton() {

    }

    @Override
    public void initBottomSkeleton() {

    }

    @Override
    public void performUpgrade(boolean playAnim) {
        if (stageKey.equals("comingSoon")) return;
        boolean animSpawned = false;
        // Growth phase until fifteen agents exist; chairLimit is checked before adding, so it
        // climbs 0, 3, 6, 9 and then stops.
        if (stageAgents.size() < 15) {
            if (chairLimit < 7) chairLimit += 3;

            // Starting the animal's timer begins its income cycles; the count only advances if
            // restartTimer throws nothing.
            if (animalsShown < maxAnimals) {
                try {
                    ((ZooAnimal) zooAnimals.get(animalsShown)).restartTimer();
                    animalsShown++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animSpawned = true;
            }

            // The new agent ends up as the last entry of stageAgents, which the spawn call below
            // relies on.
            this.stageAgents.add(dequeueWaitingCustomer());
            ((StageAgent) stageAgents.get(stageAgents.size() - 1)).spawn(playAnim);
            // When a customer was seated and animation is wanted, the customer just added at the
            // end of activeCustomers starts sitting at once.
            if (trySpawnCustomer() && playAnim)
                ((ZooCustomer) this.activeCustomers.get(activeCustomers.size() - 1)).startSitting(playAnim);

            // Without animation, a VFX marks the animal just revealed, at the bone of index
            // animalsShown - 1.
            if (!playAnim && animSpawned) {
                VFX.createVFX(PlatformService.stringToId("tableCustomersVfx"), ((Bone) animalBones.get(animalsShown - 1)).getWorldX(), ((Bone) animalBones.get(animalsShown - 1)).getWorldY(), 1, 0.5f, this);
            }

        } else {

            ((StageAgent) stageAgents.get(agentIndex)).speedMultiplier += 1f;
            ((StageAgent) stageAgents.get(agentIndex)).playStarEffect(playAnim);

            // Past fifteen agents, each upgrade adds 1 to one agent's speedMultiplier, and the
            // index wraps to 0 whenever it reaches a multiple of maxAgents.
            agentIndex++;
            if (agentIndex % maxAgents == 0) agentIndex = 0;
        }

    }

    @Override
    public void paintTopSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void paintBottomSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public boolean isTouchingStage(float screenX, float screenY) {
        // A hit on the level-up button is consumed here; for comingSoon it only plays a click and
        // shows a message.
        if (levelUpButton.containsPoint((int) screenX, (int) screenY)) {
            if (stageKey.equals("comingSoon")) {
                Game.playClickSound();
                PlatformService.showMessage("Coming soon","New Stages Coming soon!!");
            }
            return true;
        } else {
            return super.isTouchingStage(screenX, screenY);
        }
    }

    @Override
    public void onAgentSpawned(StageAgent agent) {
        // Income for one cycle is the per-cycle rate times cycleLength/60; for a ZooAnimal with
        // cycleLength 600 that is production × multiplier × 10. A moneybag product then appears at
        // the product bone.
        BigDouble income = calculateIncome(agent).times(agent.cycleLength / 60f);
        warehouse.collectFromAgent(income, agent);
        spawnProduct(productSlotBone.getWorldX(), productSlotBone.getWorldY(), productTypeFor(stageKey));
    }


    @Override
    public void paintAgents(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        for (int i = 0; i < activeCustomers.size(); i++) {
            ((ZooCustomer) activeCustomers.get(i)).paint(polygonSpriteBatch, point);
        }
    }

    @Override
    public void onLevelLoaded() {
        // Order matters: active customers and chair flags are cleared, every agent is reset and
        // returned to waitingCustomers and freeCustomers with multiplier 1, counters are zeroed
        // and stageAgents emptied, and only then does performUpgrade(false) rebuild the first
        // agent, chair block and animal.
        if (stageKey.equals("comingSoon")) return;
        pendingAgent = null;
        agentIndex = 0;
        generator.upgradeTier();
        spawnPending = false;
        activeCustomers.clear();
        for (int i = 0; i < chairs.size(); i++) {
            CustomerChair c = (CustomerChair) chairs.get(i);
            c.occupied = false;
        }
        for (int i = 0; i < stageAgents.size(); i++) {
            ZooCustomer z = (ZooCustomer) stageAgents.get(i);
            z.resetState();
            waitingCustomers.add(z);
            ((StageAgent) stageAgents.get(i)).speedMultiplier = 1;
        }
        freeCustomers.addAll(stageAgents);
        animalsShown = 0;
        chairLimit = 0;
        stageAgents.clear();
        performUpgrade(false);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void applyPrestige() {
        if (stageKey.equals("comingSoon")) return;
        if (this.generator == null) {
            generator = new Generator(this, StageAbstract.baseUpgradeCost, StageAbstract.baseProductionRate, StageAbstract.productionGainPerLevel, StageAbstract.maxUpgradeLevel);
        }
        generator.upgradeTier();
    }

    @Override
    public void placeAtPosition(float x, float y, boolean instant) {
        super.placeAtPosition(x, y, instant);
        for (int i = 0; i < chairs.size(); i++) {
            // Chairs whose bone getWorldX() falls outside 0..screenWidth are dropped for good. i--
            // compensates for the shift after removeAt.
            if (((CustomerChair) chairs.get(i)).bone.getWorldX() < 0 || ((CustomerChair) chairs.get(i)).bone.getWorldX() > GameManager.screenWidth) {
                chairs.removeAt(i);
                seatBones.removeAt(i);
                i--;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paint(polygonSpriteBatch, point);
    }

    @Override
    public void onUpgradeApplied(boolean firstTime) {
        // Switches to the idle animation, makes sure a generator exists, then runs one upgrade,
        // animated only on the first application.
        if (stageKey.equals("comingSoon")) return;
        onActivationChanged(firstTime);
        animation.setAnimation(stageUnlockedAnimId, false, -1);

        if (this.generator == null) {
            generator = new Generator(this, StageAbstract.baseUpgradeCost, StageAbstract.baseProductionRate, StageAbstract.productionGainPerLevel, StageAbstract.maxUpgradeLevel);
        }
        performUpgrade(firstTime);
    }

    @Override
    public void updateTutorial() {

    }

    @Override
    public void update() {
        super.update();

        // Animals at or beyond animalsShown are parked at 9999, 9999; revealed ones follow their
        // animal bone.
        for (int i = 0; i < this.zooAnimals.size(); i++) {
            if (i + 1 > animalsShown) {
                ((ZooAnimal) this.zooAnimals.get(i)).position.x = 9999;
                ((ZooAnimal) this.zooAnimals.get(i)).position.y = 9999;
            } else {
                ((ZooAnimal) this.zooAnimals.get(i)).position.x = ((Bone) this.animalBones.get(i)).getWorldX();
                ((ZooAnimal) this.zooAnimals.get(i)).position.y = ((Bone) this.animalBones.get(i)).getWorldY();
            }

            ((ZooAnimal) this.zooAnimals.get(i)).update();
        }


        for (int i = 0; i < activeCustomers.size(); i++) {
            ((ZooCustomer) activeCustomers.get(i)).updateMovement();

            // On removal i steps back so the next customer is not skipped; if the removed customer
            // was pendingAgent, agentSpawnTimer restarts and the pending slot clears.
            if (((ZooCustomer) activeCustomers.get(i)).shouldRemove()) {
                if(activeCustomers.get(i) == pendingAgent){
                    agentSpawnTimer.start();
                    pendingAgent = null;
                }
                activeCustomers.removeAt(i);
                i--;
            }
        }

        // Sorting the backing items by ZooCustomer's natural ordering sets the order in which
        // paintAgents draws them.
        Collections.sort(activeCustomers.items);
    }

    public void refreshSpawnState() {
        spawnPending = trySpawnCustomer();
    }

    public boolean trySpawnCustomer() {
        int active = countActiveCustomers();

        // The cap applies only when someone is active; with none active and chairLimit 0,
        // findFreeChair still returns null, so nothing spawns.
        if ((active != 0) && active >= chairLimit) return false;

        CustomerChair chair = findFreeChair();
        if (null == chair) return false;

        ZooCustomer c = findReadyCustomer();
        if (c == null) return false;

        // A customer taken from stageAgents may already be in activeCustomers, so it is not added
        // twice.
        if (!activeCustomers.contains(c)) activeCustomers.add(c);

        Bone spawn = findNearestSpawn(chair.bone);

        // Customers entering from the bone whose string form is spawn1 face back; all others face
        // front.
        c.walkToChair(spawn, chair, spawn.toString().equals("spawn1") ? ZooCustomer.FACING_BACK : ZooCustomer.FACING_FRONT);
        c.setRemove(false);
        return true;
    }

    /**
     * Ready means state 1. Free customers are preferred and removed from freeCustomers when taken;
     * a stage agent is returned without leaving stageAgents.
     */
    public final ZooCustomer findReadyCustomer() {
        if (freeCustomers.size() > 0) {
            for (int i = 0; i < freeCustomers.size(); i++) {
                if (((ZooCustomer) freeCustomers.get(i)).state == 1) {
                    ZooCustomer customer = (ZooCustomer) freeCustomers.get(i);
                    freeCustomers.remove(customer);
                    return customer;
                }
            }
        }

        for (int i = 0; i < stageAgents.size(); i++) {
            if (((ZooCustomer) stageAgents.get(i)).state == 1) {
                return (ZooCustomer) stageAgents.get(i);
            }
        }

        return null;
    }

    /**
     * Flags the customer to leave so update later drops it from activeCustomers. Only customers
     * that are not stage agents return to the free pool, without duplicates, and another seat is
     * attempted unless spawnPending is set.
     */
    public void releaseCustomer(ZooCustomer zooCustomer) {
        zooCustomer.setRemove(true);
        if(!stageAgents.contains(zooCustomer)) {
            if(!freeCustomers.contains(zooCustomer)) freeCustomers.add(zooCustomer);
        }
        if(!spawnPending) trySpawnCustomer();
    }
}
