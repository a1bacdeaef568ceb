/*
 * Runs a ride as a Restaurant that takes its name from the stage config, always produces moneybags
 * and sizes its chairs from the max agent count. Amusement skeleton data supplies the stage, top
 * and bottom skeletons. The customers it creates attach to the stage's customer slot while seated
 * and detach when they leave or reset. The base class paints agents only when skipBaseDraw is
 * false. Applying an upgrade moves the top skeleton to the unlocked hut animation and the bottom
 * skeleton to the idle pipe animation.
 */
package com.taltavik.IdleGame.stage.amusementPark;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.restaurants.CustomerChair;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.IdleGame.stageagents.AmusementRestaurantCustomer;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DragonRideStage extends Restaurant {
    /**
     * The slot named customer in the stage skeleton, which seated customers attach to. Spine's
     * findSlot leaves it null if no such slot exists.
     */
    public Slot customerSlot;
    /**
     * True by default, so paintAgents skips the base drawing. Subclasses that draw customers
     * normally set it false in their constructors.
     */
    public boolean skipBaseDraw = true;
    public DragonRideStage(Bank bank, WareHouse warehouse, int stageIndex) {
        super(bank, warehouse, stageIndex, GameConfigManager.getStageName(stageIndex));
        // animation must already exist once super returns, otherwise this line throws
        // NullPointerException.
        customerSlot = animation.spineSkeleton.skeleton.findSlot("customer");
    }

    @Override
    public Product.productType parseProductType(String name) {
        // Ignores the name, so every product of these stages is a moneybag.
        return Product.productType.moneybag;
    }

    @Override
    public void loadStageStates() {
        String stageString = GameConfigManager.getStageName(getStageIndex());
        // The hut ids mirror the stage ids, so switching to hutUnlockedAnimId in onUpgradeApplied
        // plays the plain stage-name animation.
        stageLockedAnimId = PlatformService.stringToId(stageString + "Locked");
        stageUnlockedAnimId = PlatformService.stringToId(stageString);
        hutLockedAnimId = stageLockedAnimId;
        hutUnlockedAnimId = stageUnlockedAnimId;
    }

    @Override
    public void setCustomersPerTable() {
        customersPerTable = 1f;
    }

    @Override
    public void setChairCount() {
        // One chair per allowed agent, using the same config count that the farm-style stages use
        // as maxAgents.
        chairCount = GameConfigManager.getMaxAgentCount(getStageIndex());
    }

    @Override
    public void initSkeletons() {
        super.initSkeletons();
        // Looked up after the base skeleton setup. If the bone is missing, hutBone is left null.
        hutBone = animation.spineSkeleton.skeleton.findBone("hut");
    }

    @Override
    public Customer createCustomer() {
        // Each customer starts with id 0, and the overrides keep its slot attachment in step with
        // seating.
        return new AmusementRestaurantCustomer(0, this) {
            @Override
            public void leaveSeat() {
                super.leaveSeat();
                // Pairs with the SpineSkeleton.attachToSlot call in sitAt. parentBone is cleared after the
                // base leaveSeat, so the customer stops following the seat.
                SpineSkeleton.detachFromSlot(customerSlot, this);
                parentBone = null;
            }
            @Override
            public void resetAnimation() {
                super.resetAnimation();
                SpineSkeleton.detachFromSlot(customerSlot, this);
                // Same cleanup as leaveSeat, so a reset customer is also removed from the slot and
                // from its parent bone.
                parentBone = null;
            }
            @Override
            public void sitAt(Bone b,CustomerChair chair){
                super.sitAt(b,chair);
                SpineSkeleton.attachToSlot(customerSlot, this);
                // Gives each seating a random offset between -0.1 and 0.1.
                seatOffset = PlatformService.randomFloat(-0.1f,0.1f);
            }

        };
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadAmusementTopSkeleton();

        topSkeleton = new SpineSkeleton(this, BitmapCacher.amusementTopSkeletonData);
        // Starts on the stage-locked animation until onUpgradeApplied switches it to the unlocked
        // hut animation.
        topSkeleton.setAnimation(stageLockedAnimId,-1);

        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadAmusementBottomSkeleton();

        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.amusementBottomSkeletonData);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId,-1);

        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadAmusementStageSkeleton();
        animation = new SkeletonAnimation(this,BitmapCacher.amusementStageSkeletonData);
    }

    @Override
    public void paintAgents(PolygonSpriteBatch ps, Point camera) {
        if (!skipBaseDraw) {
            super.paintAgents(ps, camera);
        }
    }

    @Override
    public void onUpgradeApplied(boolean match) {
        super.onUpgradeApplied(match);
        // Runs after the base upgrade handling. update applies the new animation to the top
        // skeleton right after the switch.
        topSkeleton.setAnimation(hutUnlockedAnimId, -1);
        topSkeleton.update();
        bottomSkeleton.setAnimation(pipeIdleId,-1);
    }

}
