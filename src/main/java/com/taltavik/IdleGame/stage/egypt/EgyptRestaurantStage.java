/*
 * Adapts the restaurant stage to Egypt stages, with one customer per table, a chair count taken
 * from the configured agent count, and EgyptRestaurantCustomer customers. Animation ids come from
 * the stage name in loadStageStates. The top and bottom skeletons start locked and are switched to
 * unlocked and idle in onUpgradeApplied. The stage does not draw its own agents.
 */
package com.taltavik.IdleGame.stage.egypt;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.IdleGame.stageagents.EgyptRestaurantCustomer;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EgyptRestaurantStage extends Restaurant {
    public Product.productType productType;
    public EgyptRestaurantStage(Bank bank, WareHouse warehouse, int stageID, String stageKey) {
        super(bank, warehouse, stageID, stageKey);
        // Needs an enum constant named stage name plus "Product"; valueOf throws
        // IllegalArgumentException otherwise.
        productType = Product.productType.valueOf(GameConfigManager.getStageName(getStageIndex()) + "Product");
    }

    @Override
    public String getSubtitle() {
        String stageName = GameConfigManager.getStageName(getStageIndex());
        StringBuilder sb = new StringBuilder(stageName);
        sb.insert(stageName.indexOf("Stage"), "/");
        // Inserts a slash before "Stage", so "egyptStage2" becomes "egypt/Stage2".
        return sb.toString();
    }

    @Override
    public Product.productType parseProductType(String animationName) {
        return productType;
    }

    @Override
    public void loadStageStates() {
        String stageName = GameConfigManager.getStageName(getStageIndex());

        stageLockedAnimId = PlatformService.stringToId(stageName + "Locked");
        // The locked id is the name plus "Locked"; the hut shares the stage's unlocked and locked
        // ids.
        stageUnlockedAnimId = hutUnlockedAnimId = PlatformService.stringToId(stageName);

        hutLockedAnimId = stageLockedAnimId;
    }

    @Override
    public void setCustomersPerTable() {
        // Each table seats exactly one customer.
        this.customersPerTable = 1;
    }

    @Override
    public void setChairCount() {
        // One chair per configured agent.
        chairCount = GameConfigManager.getMaxAgentCount(stageIndex);
    }

    @Override
    public void initSkeletons() {
        super.initSkeletons();
        // Runs after super.initSkeletons so that the stage animation's skeleton exists when the
        // "hut" bone is looked up.
        hutBone = animation.spineSkeleton.skeleton.findBone("hut");
    }

    @Override
    public Customer createCustomer() {
        // Each customer is created with id 0.
        return new EgyptRestaurantCustomer(0, this);
    }

    @Override
    public void initProductSkeleton() {
        BitmapCacher.loadEgyptProductSkeleton();
        topSkeleton = new SpineSkeleton(this, BitmapCacher.egyptProductResources);
        // Starts on the stage's locked id, which loadStageStates makes equal to hutLockedAnimId.
        topSkeleton.setAnimation(stageLockedAnimId, -1);
        productBone = topSkeleton.skeleton.findBone("product");
        secondaryBone = topSkeleton.skeleton.findBone("bone2");
    }

    @Override
    public void initBottomSkeleton() {
        BitmapCacher.loadEgyptBottomSkeleton();
        bottomSkeleton = new SpineSkeleton(this, BitmapCacher.egyptBottomResources);
        bottomSkeleton.setAnimation(StageAbstract.pipeLockedId, -1);
        productSlotBone = bottomSkeleton.skeleton.findBone("product");
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadEgyptStageSkeleton();
        // Also loads the product skeleton resources here, and initProductSkeleton loads them
        // again.
        BitmapCacher.loadEgyptProductSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.egyptStageResources);
    }

    @Override
    public void paintAgents(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

    }

    @Override
    public void onUpgradeApplied(boolean loading) {
        super.onUpgradeApplied(loading);
        // Runs after the superclass step, so the unlocked top and idle pipe animations override
        // any animation that step set on these skeletons.
        topSkeleton.setAnimation(stageUnlockedAnimId, -1);
        bottomSkeleton.setAnimation(StageAbstract.pipeIdleId, -1);
    }
}
