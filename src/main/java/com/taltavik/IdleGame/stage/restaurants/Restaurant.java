/*
 * Runs a restaurant stage whose chairs, seats, tables and spawn points are bones in a Spine
 * skeleton. initSkeletons looks those bones up by name, creates 16 customers in both the pool and
 * the idle list, and builds one CustomerChair per chair bone. Each performUpgrade opens one more
 * seat, moves a pooled customer into stageAgents and calls tryAssignCustomer, which pairs a random
 * free chair with a waiting customer and walks it in from the nearer spawn bone. update drops
 * customers flagged for removal and scales table and seat bones to show only the opened ones.
 * onLevelLoaded returns every stage agent to the pool and idle lists before reopening one seat.
 */
package com.taltavik.IdleGame.stage.restaurants;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.StageManager;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.generators.Generator;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.IdleGame.stageagents.StageAgent;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import java.util.Collections;

public class Restaurant extends StageAbstract {
    public DictionaryKeyValue dictionary = new DictionaryKeyValue();
    /**
     * One entry per chair bone, index-aligned with chairBones; placeAtPosition removes off-screen
     * entries from both lists together.
     */
    public ArrayList<CustomerChair> chairs;
    public ArrayList<Bone> chairBones;
    public ArrayList<Bone> tableBones;
    public ArrayList<Bone> customerSeatBones;
    /**
     * Each seat bone's X scale at init, index-aligned with customerSeatBones.
     */
    public ArrayList<Float> seatBoneBaseValues;
    /**
     * Customers not currently in stageAgents; takeCustomerFromPool removes from it and
     * onLevelLoaded refills it.
     */
    public ArrayList<Customer> pooledCustomers;
    /**
     * Customers that takeWaitingCustomer can hand out first; filled at init, by removeCustomer and
     * by onLevelLoaded.
     */
    public ArrayList<Customer> idleCustomers;
    public ArrayList<Customer> freeCustomers;
    /**
     * Customers that have been seated; these are updated, painted, touched and sorted, and update
     * removes those flagged for removal.
     */
    public ArrayList<Customer> activeCustomers;
    public Bone spawnBoneLeft;
    public Bone spawnBoneRight;
    public int chairCount;
    /**
     * Number of seats opened so far; findFreeChair only checks the first seatedCount chairs, and
     * update shows only that many seats and their tables.
     */
    public int seatedCount;
    /**
     * While true, removeCustomer does not try to seat another customer.
     */
    public boolean seatingPending;
    /**
     * Both offsets shift the 1-based bone names: with 0, chairs are "1".."12" and tables
     * "table1".."table6"; a chair offset of 12 gives "13".."24".
     */
    public int tableNameOffset = 0;
    public int chairNameOffset = 0;
    public float customersPerTable;
    /**
     * Handle from SoundManager.playLooped, checked in onStageOpened so the loop is not started
     * twice.
     */
    public long soundHandle;

    public Restaurant(Bank bank, WareHouse warehouse, int id, String stageKey) {
        super(bank, warehouse, id, stageKey);
    }
    /**
     * Picks a pooled customer at random and moves it to freeCustomers, also taking it off the idle
     * list. performUpgrade calls this only while stageAgents holds fewer than 16, and the pool
     * starts with 16.
     */
    public final StageAgent takeCustomerFromPool() {
        int ID = (int) PlatformService.randomInt(pooledCustomers.size());
        Customer customer = pooledCustomers.get(ID);
        this.freeCustomers.add(customer);
        pooledCustomers.remove(customer);
        this.idleCustomers.remove(customer);
        return customer;
    }
    @Override
    public String getDefaultStageName() {
        return "\\";
    }
    /**
     * Two passes: the first takes the first idle customer with customerState 1 and removes it from
     * the idle list; the second returns a stage agent in state 1 without removing it anywhere.
     * Returns null when neither pass finds one.
     */
    public final Customer takeWaitingCustomer() {
        if (this.idleCustomers.size() > 0) {
            for (int i = 0; i < this.idleCustomers.size(); i++) {
                if (this.idleCustomers.get(i).customerState == 1) {
                    Customer customer = this.idleCustomers.get(i);
                    this.idleCustomers.remove(customer);
                    return customer;
                }
            }
        }
        for (int i = 0; i < this.stageAgents.size(); i++) {
            if (((Customer) this.stageAgents.get(i)).customerState == 1) {
                return (Customer) this.stageAgents.get(i);
            }
        }

        return null;
    }
    /**
     * Compares getWorldY() distances to the two spawn bones; a tie goes to the right bone.
     */
    public final Bone nearestSpawnBone(Bone bone) {
        float leftDist = Math.abs(bone.getWorldY() - spawnBoneLeft.getWorldY());
        float rightDist = Math.abs(bone.getWorldY() - spawnBoneRight.getWorldY());
        // Example: bone at y 100, left at 40 and right at 160 are both 60 away, so the right bone
        // is returned.
        if (leftDist < rightDist) {
            return spawnBoneLeft;
        } else if (leftDist >= rightDist) {
            return spawnBoneRight;
        }
        return spawnBoneLeft;
    }
    @Override
    public StageAgent pickRandomAgent() {
        // Returns null when no customer is active, otherwise a uniformly random one.
        if (this.activeCustomers.size() > 0) {
            int id = (int) PlatformService.randomInt(activeCustomers.size());
            return activeCustomers.get(id);
        }
        return null;
    }
    /**
     * Production scaled by the agent's speedMultiplier, e.g. production 10 with multiplier 3 gives
     * 30; zero when the generator or agent is missing.
     */
    public BigDouble getAgentValue(StageAgent agent) {
        if(generator == null || agent == null)
            return new BigDouble(0.0);
        return generator.getProduction().multiply(agent.speedMultiplier);
    }
    /**
     * onAgentSpawned passes stageKey here, so any key not listed, such as "comingSoon", yields
     * bat.
     */
    public Product.productType parseProductType(String productName) {
        return switch (productName) {
            case "hotdog" -> Product.productType.hotdog;
            case "burger" -> Product.productType.burger;
            case "vegetables" -> Product.productType.vegetables;
            case "barbeque" -> Product.productType.barbeque;
            case "juice" -> Product.productType.juice;
            case "taco" -> Product.productType.taco;
            case "idli" -> Product.productType.idli;
            case "cupcake" -> Product.productType.cupcake;
            case "donut" -> Product.productType.donut;
            case "pancakes" -> Product.productType.pancakes;
            case "sushi" -> Product.productType.sushi;
            case "icecream" -> Product.productType.icecream;
            case "pizza" -> Product.productType.pizza;
            case "chinese" -> Product.productType.chinese;
            case "seafood" -> Product.productType.seafood;
            default -> Product.productType.bat;
        };
    }
    /**
     * Bounding by min(seatedCount, chairs.size()) keeps the index valid after placeAtPosition
     * removes chairs, e.g. seatedCount 5 with 4 chairs checks indices 0..3. Returns null when
     * seatedCount is 0 or every checked chair is taken.
     */
    public CustomerChair findFreeChair() {
        ArrayList<CustomerChair> free = new ArrayList<>();
        for (int i = 0; i < Math.min(this.seatedCount, chairs.size()); i++) {
            CustomerChair chair = chairs.get(i);
            if (!chair.occupied) free.add(chair);
        }
        if (free.size() > 0) {
            return free.get((int) PlatformService.randomInt(free.size()));
        }
        return null;
    }
    public void removeCustomer(Customer customer) {
        customer.setRemove(true);
        customer.leaveSeat();

        // Stage agents stay out of the idle list, and the contains check keeps it free of
        // duplicates.
        if (!stageAgents.contains(customer) && !idleCustomers.contains(customer))
            idleCustomers.add(customer);

        if (!seatingPending) tryAssignCustomer();
    }
    public void refreshSeating() {
        // True when a customer was seated, which then stops removeCustomer from seating more.
        seatingPending = tryAssignCustomer();
    }
    public void loadStageStates() {
        stageLockedAnimId = PlatformService.stringToId("" + stageKey + "StageLocked");
        stageUnlockedAnimId = PlatformService.stringToId("" + stageKey + "StageIdle");


        // Huts reuse the stage's own locked and idle animations.
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }
    /**
     * Hook run after setChairCount and initHook in initSkeletons; its value overrides the 2 set
     * just before and sets how many tables are looked up.
     */
    public void setCustomersPerTable() {
        customersPerTable = 2;
    }
    public void initHook() {

    }
    public void setChairCount() {
        this.chairCount = 12;
    }
    @Override
    public void initSkeletons() {
        spawnOffsetsX = new NumberPool<>(new Float[]{12.0f, 6.0f, -12.0f});
        spawnOffsetsY = new NumberPool<>(new Float[]{-10.0f});
        activeCustomers = new ArrayList<>();
        freeCustomers = new ArrayList<>();
        tableBones = new ArrayList<>();
        customerSeatBones = new ArrayList<>();
        seatBoneBaseValues = new ArrayList<>();
        idleCustomers = new ArrayList<>();
        loadStageStates();
        initAnimation();
        collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        animation.setAnimation(stageLockedAnimId, false, -1);

        this.animation.update();
        collision.update();
        customersPerTable = 2;

        initBones();
        setChairCount();
        initHook();
        setCustomersPerTable();

        chairBones = new ArrayList<>();
        for (int i = 0; i < chairCount; i++) {
            // Bone names are plain numbers, e.g. i 0 with offset 0 looks up "1".
            Bone chairBone = this.animation.spineSkeleton.skeleton.findBone(((chairNameOffset+i+1)) + "");
            chairBones.add(chairBone);
        }

        // Integer division gives the table count: 12 chairs at 2 per table looks up 6 tables; 11
        // chairs at 3 per table gives 3.
        for (int i = 0; i < chairCount/ (int) customersPerTable; i++) {
            Bone chairBone = this.animation.spineSkeleton.skeleton.findBone(("table" + (tableNameOffset + i+1)));
            tableBones.add(chairBone);
        }

        for (int i = 0; i < chairCount; i++) {
            // Uses the same names as the chair lookup, so customerSeatBones holds the same Bone
            // objects as chairBones.
            Bone seat = this.animation.spineSkeleton.skeleton.findBone(((chairNameOffset+i+1)) + "");
            customerSeatBones.add(seat);
            // Keeps each seat bone's getScaleX() value, which update passes back through setScale().
            seatBoneBaseValues.add(seat.getScaleX());
        }

        spawnBoneLeft = this.animation.spineSkeleton.skeleton.findBone("spawn1");
        spawnBoneRight = this.animation.spineSkeleton.skeleton.findBone("spawn2");

        pooledCustomers = new ArrayList<>();
        // Each new customer starts both pooled and idle.
        for (int i = 0; i < 16; i++) {
            pooledCustomers.add(createCustomer());
            idleCustomers.add(pooledCustomers.get(i));
        }

        Debug.log("Loaded");
        chairs = new ArrayList<>();
        for (int i = 0; i < chairCount; i++) {
            CustomerChair table = new CustomerChair(chairBones.get(i));
            chairs.add(table);
        }

        // onAgentSpawned spawns products at this bone's world position.
        this.productSlotBone = this.animation.spineSkeleton.skeleton.findBone("product");

    }

    public Customer createCustomer() {
        return new Customer(0, this);
    }

    @Override
    public void initProductSkeleton() {

    }

    @Override
    public void initBottomSkeleton() {

    }

    @Override
    public void initAnimation() {
        // The bitmap package and restaurant assets load before the SkeletonAnimation reads
        // restaurantSkeletonResources.
        Bitmap.loadPackage("Images/GameObjects/restaurant/package");
        BitmapCacher.loadRestaurantAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.restaurantSkeletonResources);
    }
    @Override
    public void performUpgrade(boolean isPrestige) {
        int count = 0;
        if (this.stageAgents.size() < 16) {
            if (this.seatedCount < chairCount) {
                seatedCount++;
                count = 1;
            }
            this.stageAgents.add(takeCustomerFromPool());
            ((StageAgent) this.stageAgents.get(this.stageAgents.size() - 1)).spawn(isPrestige);
            // tryAssignCustomer appends a newly seated customer to activeCustomers, so the last
            // entry is told to start ordering.
            if (tryAssignCustomer()) {
                this.activeCustomers.get(this.activeCustomers.size() - 1).startOrdering(isPrestige);
            }
            if (!isPrestige && count == 1) {
                // With 2 per table, an odd agent count marks a new table: after the third agent,
                // seatedCount 3 gives ceil(1.5) = 2, so table index 1 gets the effect.
                if (this.stageAgents.size() % (int) customersPerTable == 1) {
                    VFX.createVFX(PlatformService.stringToId("tableCustomersVfx"), tableBones.get((int) Math.ceil(this.seatedCount / customersPerTable) - 1).getWorldX(), tableBones.get((int) Math.ceil(this.seatedCount / customersPerTable) - 1).getWorldY(), 1, 0.5f, this);
                }
                // Plays at the seat just opened, index seatedCount - 1.
                VFX.createVFX(PlatformService.stringToId("tableCustomersVfx"), customerSeatBones.get(this.seatedCount - 1).getWorldX(), customerSeatBones.get(this.seatedCount - 1).getWorldY(), 1, 0.5f, this);
            }
        } else {
            ((StageAgent) stageAgents.get(agentIndex)).speedMultiplier += 1;
            // agentIndex selects both the agent boosted and the table where the star appears, 10
            // units below its bone.
            VFX.createVFX(PlatformService.stringToId("starVfx"), tableBones.get(agentIndex).getWorldX(), tableBones.get(agentIndex).getWorldY() - 10, 1, 0.5f, this);
            agentIndex++;
            // Wraps to 0 on reaching a multiple of tableBones.size(): with 6 tables, 5 goes to 6
            // and then 0.
            if (agentIndex % tableBones.size() == 0) agentIndex = 0;
        }
    }


    @Override
    public void paintIdlePanel(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onStageOpened() {
        // Runs on the main thread and starts the spawn loop only when it is not already playing on
        // soundHandle and the cooldown timer is idle; both timer getters return cooldownTimer, so
        // the timer started here is the one checked next time.
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                int soundId = Constants.ANIMAL_SOUNDS.SPAWN_SOUND;
                if(!SoundManager.isSoundPlayingAt(soundId, soundHandle) && !getSoundTimer(Restaurant.this).isActive()) {
                    getRestartTimer(Restaurant.this).start();
                    soundHandle = SoundManager.playLooped(soundId, false);
                }
            }
        });
    }
    @Override
    public boolean isTouchingStage(float touchX, float touchY) {
        // A touch on the level-up button is always consumed; a "comingSoon" stage also shows a
        // message.
        if (levelUpButton.containsPoint((int) touchX, (int) touchY)) {
            if(stageKey.equals("comingSoon")) {
                Game.playClickSound();
                PlatformService.showMessage("Coming soon", "New Stages Coming soon!!");
            }
            return true;
        }
        return super.isTouchingStage(touchX, touchY);
    }
    @Override
    public boolean handleAgentTouch(int touchX, int touchY) {
        boolean handled = false;
        for (int i = 0; i < activeCustomers.size(); i++) {
            // |= does not short-circuit, so every active customer receives the touch even after
            // one handles it.
            handled |= activeCustomers.get(i).onTouch(touchX, touchY);
        }
        return handled;
    }
    @Override
    public void onAgentSpawned(StageAgent agent) {
        // Example: production 10, speedMultiplier 2 and cycleLength 3 collect 60.
        BigDouble productValue = this.getAgentValue(agent).multiply(agent.cycleLength);
        warehouse.collectFromAgent(productValue, agent);
        this.spawnProduct(this.productSlotBone.getWorldX(), this.productSlotBone.getWorldY(), this.parseProductType(stageKey));
    }

    @Override
    public void paintAgents(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        // Draws in the order update sorted activeCustomers into.
        for (int i = 0; i < activeCustomers.size(); i++) {
            activeCustomers.get(i).paint(polygonSpriteBatch, offset);
        }
    }
    @Override
    public void onLevelLoaded() {
        if(stageKey.equals("comingSoon")) return;
        agentIndex = 0;
        seatingPending = false;
        activeCustomers.clear();
        for (int j = 0; j < chairs.size(); j++) {
            chairs.get(j).occupied = false;
        }
        for (int j = 0; j < stageAgents.size(); j++) {
            ((Customer) stageAgents.get(j)).resetAnimation();
            pooledCustomers.add((Customer) stageAgents.get(j));
            ((StageAgent) stageAgents.get(j)).speedMultiplier = 1;
        }
        // Must run before stageAgents.clear() below.
        idleCustomers.addAll((ArrayList) stageAgents);
        seatedCount = 0;
        stageAgents.clear();
        pendingAgent = null;
        // Spawning restarts with no pending agent.
        agentSpawnTimer.start();
        generator.upgradeTier();
        performUpgrade(false);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void applyPrestige() {
        if(stageKey.equals("comingSoon")) return;

        // Creates the generator only once; every call raises its tier.
        if(generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        generator.upgradeTier();
    }
    @Override
    public void placeAtPosition(float x, float y, boolean isPrestige) {
        // The first update exposes current collision box extents for the y offset; the second
        // moves bones to the new position before chairs are checked.
        animation.update();
        collision.update();

        position.x = x;
        // A normal placement offsets y by the first box's top, a prestige placement by its bottom,
        // both as absolute values.
        if (isPrestige == false)
            position.y = (y + Math.abs(collision.boxes.get(0).getTop()));
        else
            position.y = (y - Math.abs(collision.boxes.get(0).getBottom()));
        productionSpeed = StageManager.instance.scrollOffset;

        animation.update();
        collision.update();
        collisionDepth = collision.getDepth();
        for (int i = 0; i < this.chairs.size(); i++) {
            // Chairs whose bone getWorldX() lies outside 0..screenWidth are dropped from both lists
            // together. i-- rechecks the element shifted into slot i.
            if (chairs.get(i).bone.getWorldX() < 0 || chairs.get(i).bone.getWorldX() > GameManager.screenWidth) {
                this.chairs.removeAt(i);
                this.chairBones.removeAt(i);
                i--;
            }
        }
    }
    @Override
    public void onUpgradeApplied(boolean isPrestige) {
        if(stageKey.equals("comingSoon")) return;
        onActivationChanged(isPrestige);
        animation.setAnimation(stageUnlockedAnimId, false, -1);
        if(generator == null) {
            generator = new Generator(this, baseUpgradeCost, baseProductionRate, productionGainPerLevel, maxUpgradeLevel);
        }
        performUpgrade(isPrestige);
        // Read after placeAtPosition has dropped off-screen chairs, so it counts only the
        // remaining chairs.
        maxAgents = this.chairs.size();
    }
    @Override
    public void updateTutorial() {

    }
    @Override
    public void updatePanelFromBone(Bone bone) {

    }
    @Override
    public void update() {
        // The superclass update runs first; off-screen stages skip all customer and bone work.
        super.update();
        if (!onScreen) return;

        for (int i = 0; i < activeCustomers.size(); i++) {
            Customer customer = activeCustomers.get(i);
            customer.updateCustomer();

            if (customer.shouldRemove()) {
                // When the removed customer is the pending agent, the spawn timer restarts so
                // another can spawn.
                if (activeCustomers.get(i) == pendingAgent) {
                    this.agentSpawnTimer.start();
                    pendingAgent = null;
                }
                activeCustomers.removeAt(i);
                // Steps back so the customer shifted into slot i is still updated this frame.
                i--;
            }
        }
        // With 2 per table, seatedCount 3 shows ceil(3 / 2.0) = 2 tables; at 1 or fewer per table,
        // one table shows per open seat.
        if (customersPerTable > 1) {
            for (int i = 0; i < tableBones.size(); i++) {
                if (i < Math.ceil(seatedCount / customersPerTable)) {
                    tableBones.get(i).setScale(1.0f);
                } else {
                    tableBones.get(i).setScale(0.0f);
                }
            }
        } else {
            for (int i = 0; i < tableBones.size(); i++) {
                if (i < seatedCount) {
                    tableBones.get(i).setScale(1.0f);
                } else {
                    tableBones.get(i).setScale(0.0f);
                }
            }
        }

        for (int i = 0; i < customerSeatBones.size(); i++) {
            // Seats past seatedCount get setScale(0); the others get their stored base value back.
            if (i + 1 > seatedCount) {
                customerSeatBones.get(i).setScale(0);
            } else
                customerSeatBones.get(i).setScale(seatBoneBaseValues.get(i), 1);
        }
        // Sorts the list's backing items by Customer's natural order, which sets the paint order.
        Collections.sort(activeCustomers.items);
        this.agentCount = activeCustomers.size();
    }
    /**
     * Seats at most one customer per call and returns false when active unflagged customers
     * already fill the open seats (a count of 0 skips this check), when no opened chair is free,
     * or when no customer is waiting.
     */
    public boolean tryAssignCustomer() {

        int activeCount = countActiveCustomers();
        if (activeCount != 0 && activeCount >= seatedCount) return false;

        CustomerChair chair = findFreeChair();
        if (chair == null) return false;

        Customer customer = takeWaitingCustomer();
        if(customer == null) return false;

        // The stageAgents pass of takeWaitingCustomer can return a customer already listed, so
        // this avoids duplicates.
        if (!activeCustomers.contains(customer)) activeCustomers.add(customer);

        // The customer enters from the spawn bone vertically nearer the chair; setRemove(false)
        // clears the flag set by removeCustomer.
        Bone spawnBone = nearestSpawnBone(chair.bone);
        customer.sitAt(spawnBone, chair);
        customer.setRemove(false);

        return true;
    }
    /**
     * Counts only active customers not flagged for removal.
     */
    public final int countActiveCustomers() {
        int count = 0;
        for (int j = 0; j < activeCustomers.size(); j++) {
            if (!activeCustomers.get(j).shouldRemove()) count++;
        }
        return count;
    }

    /**
     * Both getters return the same cooldownTimer.
     */
    public static Timer getSoundTimer(Restaurant restaurant) {
        return restaurant.cooldownTimer;
    }

    public static Timer getRestartTimer(Restaurant restaurant) {
        return restaurant.cooldownTimer;
    }
}
